// Stand-in for the SDK Hub framework's fee (payment) plugin interface.
package com.cocos.sdkhub.framework.ifs;

import java.util.Hashtable;

public interface InterfaceFee {
    void feeForProduct(Hashtable<String, String> info);

    Hashtable<String, String> getFeeStateInfo();

    boolean isFunctionSupported(String functionName);

    String getPluginId();

    String getSDKVersion();

    String getPluginVersion();

    String getPluginName();
}
