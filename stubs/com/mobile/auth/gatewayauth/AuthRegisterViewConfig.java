// Stand-in for the Aliyun one-click login SDK's AuthRegisterViewConfig: a custom view to add to
// the authorisation page, where it goes and what a click on it does.
package com.mobile.auth.gatewayauth;

public class AuthRegisterViewConfig {
    public static class RootViewId {
        public static final int ROOT_VIEW_ID_BODY = 0;
    }

    final int rootViewId;
    final CustomInterface customInterface;

    private AuthRegisterViewConfig(int rootViewId, CustomInterface customInterface) {
        this.rootViewId = rootViewId;
        this.customInterface = customInterface;
    }

    public static class Builder {
        private int rootViewId;
        private CustomInterface customInterface;

        public Builder setRootViewId(int rootViewId) {
            this.rootViewId = rootViewId;
            return this;
        }

        public Builder setCustomInterface(CustomInterface customInterface) {
            this.customInterface = customInterface;
            return this;
        }

        public AuthRegisterViewConfig build() {
            return new AuthRegisterViewConfig(rootViewId, customInterface);
        }
    }
}
