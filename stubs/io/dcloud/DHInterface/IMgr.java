// Stand-in for the runtime that loads this plug-in: the managers it asks by type.
package io.dcloud.DHInterface;

public interface IMgr {
    enum MgrType { WindowMgr, FeatureMgr }
}
