/*
 * Holds a list of GetReceiptlistsBean rows in one field whose name begins with get, which is why
 * its getter is named getGetReceiptlists.
 */
package com.prisavan.bean;

import java.util.List;

public class InvoiceRecordsData {
    private List<GetReceiptlistsBean> getReceiptlists;

    public List<GetReceiptlistsBean> getGetReceiptlists() {
        return getReceiptlists;
    }

    /**
     * One row per record; addtime and sumPrice are strings, so sorting or totalling needs parsing,
     * since "9" sorts after "10" as text.
     */
    public static class GetReceiptlistsBean {
        private String addtime;
        private String id;
        private String project;
        private String receipttype;
        private String remarks;
        private String state;
        private String sumPrice;

        public String getAddtime() {
            return addtime;
        }

        public String getId() {
            return id;
        }

        public String getProject() {
            return project;
        }

        public String getReceipttype() {
            return receipttype;
        }

        public String getRemarks() {
            return remarks;
        }

        public String getState() {
            return state;
        }

        public String getSumPrice() {
            return sumPrice;
        }
    }
}
