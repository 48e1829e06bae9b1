// Stand-in for the CC live SDK's TemplateInfo.
package com.bokecc.sdk.mobile.live.pojo;

public class TemplateInfo {
}
