// Stand-in for Tencent COS's com.tencent.cos.xml.transfer.TransferConfig (not served here): transfer
// settings; the defaults are all this app uses, and the local store has none to set.
package com.tencent.cos.xml.transfer;

public class TransferConfig {

    public static class Builder {
        public TransferConfig build() {
            return new TransferConfig();
        }
    }
}
