// Stand-in for the runtime that loads this plug-in: the resource ids that it looks up for plug-ins.
package io.dcloud;

public class RInformation {
    public static int ACTS_STYLE_ActionSheetStyleIOS7 = io.dcloud.feature.ui.R.style.ActionSheetStyleIOS7;
}
