package com.prisavan.bean;

import java.util.List;

public class InvoiceRecordsData {
    private List<GetReceiptlistsBean> getReceiptlists;

    public List<GetReceiptlistsBean> getGetReceiptlists() {
        return getReceiptlists;
    }

    public static class GetReceiptlistsBean {
    }
}
