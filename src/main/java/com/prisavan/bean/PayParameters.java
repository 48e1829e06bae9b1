/*
 * Read-only trio of gateway, parameter and type strings, each null until assigned from outside
 * this class.
 */
package com.prisavan.bean;

public class PayParameters {
    private String gateway;
    private String parameter;
    private String type;

    public String getGateway() {
        return gateway;
    }

    public String getParameter() {
        return parameter;
    }

    public String getType() {
        return type;
    }
}
