/*
 * Groups the statistics sections of a report, namely answer, accuracy, live and vod. Each holds
 * summary strings and a trend list of entries that pair a "pt" label with a numeric value stored
 * as text. Each section's array helpers turn its trend list into parallel arrays: labels from
 * getPtArray and floats from the value getters, with matching length and order. The live and vod
 * value arrays are divided by 3600. MasterBean and StatsBean follow the same trend-to-float
 * pattern for their score values.
 */
package com.prisavan.bean;

import java.io.Serializable;
import java.util.List;

public class Report implements Serializable {

    /**
     * Fixed serialVersionUID; changing it makes previously serialized Report objects fail to
     * deserialize into this class.
     */
    private static final long serialVersionUID = 5447774567945078450L;

    private AnswerBean answer;
    private AccuracyBean accuracy;

    public LiveBean getLive() {
        return live;
    }

    public void setLive(LiveBean live) {
        this.live = live;
    }

    public VodBean getVod() {
        return vod;
    }

    public void setVod(VodBean vod) {
        this.vod = vod;
    }

    private LiveBean live;
    private VodBean vod;

    public AnswerBean getAnswer() {
        return answer;
    }

    public void setAnswer(AnswerBean answer) {
        this.answer = answer;
    }

    public AccuracyBean getAccuracy() {
        return accuracy;
    }

    public void setAccuracy(AccuracyBean accuracy) {
        this.accuracy = accuracy;
    }

    public static class AnswerBean implements Serializable {

        private String answertimes;
        private String total;
        private List<TrendBeanXX> trend;

        public String getAnswertimes() {
            return answertimes;
        }

        public void setAnswertimes(String answertimes) {
            this.answertimes = answertimes;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public List<TrendBeanXX> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBeanXX> trend) {
            this.trend = trend;
        }
        /**
         * Labels come out in trend order, so index i here pairs with index i of getTimesArray;
         * trend must be non-null, and an empty trend gives an empty array.
         */
        public String[] getPtArray(){
            String[] strings=new String[trend.size()];
            for (int i = 0; i <trend.size() ; i++) {
                strings[i] = trend.get(i).getPt();
            }
            return strings;
        }
        /**
         * Each times string is parsed as a float, so "12" becomes 12.0f; a non-numeric value
         * throws NumberFormatException and a null one throws NullPointerException, aborting the
         * whole array.
         */
        public float[] getTimesArray(){
            float[] strings=new float[trend.size()];
            for (int i = 0; i <trend.size() ; i++) {

                strings[i] = Float.parseFloat(trend.get(i).getTimes());

            }
            return strings;
        }

        /**
         * Trend entry for answers; times is kept as text and only turned into a number by
         * getTimesArray.
         */
        public static class TrendBeanXX implements Serializable {

            private String pt;
            private String times;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getTimes() {
                return times;
            }

            public void setTimes(String times) {
                this.times = times;
            }
        }
    }

    public static class AccuracyBean implements Serializable {

        private String accuracy;
        private List<TrendBeanXXX> trend;

        public String getAccuracy() {
            return accuracy;
        }

        public void setAccuracy(String accuracy) {
            this.accuracy = accuracy;
        }

        public List<TrendBeanXXX> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBeanXXX> trend) {
            this.trend = trend;
        }
        /**
         * Labels come out in trend order and line up index for index with getArruracyArray.
         */
        public String[] getPtArray(){
            String[] strings=new String[trend.size()];
            for (int i = 0; i <trend.size() ; i++) {
                strings[i] = trend.get(i).getPt();
            }
            return strings;
        }
        /**
         * Values pass through unscaled, so "87.5" becomes 87.5f; non-numeric or null entries throw
         * just as in getTimesArray.
         */
        public float[] getArruracyArray(){
            float[] strings=new float[trend.size()];
            for (int i = 0; i <trend.size() ; i++) {

                strings[i] = Float.parseFloat(trend.get(i).getAccuracy());

            }
            return strings;
        }

        public static class TrendBeanXXX implements Serializable {

            private String pt;
            private String accuracy;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getAccuracy() {
                return accuracy;
            }

            public void setAccuracy(String accuracy) {
                this.accuracy = accuracy;
            }
        }
    }

    /**
     * Not Serializable, unlike the other sections, and it offers only a score array without a
     * label array.
     */
    public static class MasterBean {

        private String score;
        private String total;
        private List<TrendBeanX> trend;

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public List<TrendBeanX> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBeanX> trend) {
            this.trend = trend;
        }
        /**
         * Parses each score directly with no scaling, keeping trend order; a null trend or a
         * non-numeric score throws.
         */
        public float[] getScoreArray(){
            float[] strings=new float[trend.size()];
            for (int i = 0; i <trend.size() ; i++) {

                strings[i] = Float.parseFloat(trend.get(i).getScore());

            }
            return strings;
        }

        public static class TrendBeanX {

            private String pt;
            private String score;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }

        }
    }


    /**
     * Same shape as MasterBean, with its own separate TrendBean type.
     */
    public static class StatsBean {

        private String score;
        private String total;
        private List<TrendBean> trend;

        public String getScore() {
            return score;
        }

        public void setScore(String score) {
            this.score = score;
        }

        public String getTotal() {
            return total;
        }

        public void setTotal(String total) {
            this.total = total;
        }

        public List<TrendBean> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBean> trend) {
            this.trend = trend;
        }
        /**
         * Parses each trend score as given, in trend order; parsing fails as in the other array
         * helpers.
         */
        public float[] getScoreArray(){
            float[] strings=new float[trend.size()];
            for (int i = 0; i <trend.size() ; i++) {

                strings[i] = Float.parseFloat(trend.get(i).getScore());

            }
            return strings;
        }

        /**
         * A distinct type from LiveBean.TrendBean and VodBean.TrendBean even though the fields
         * match; Gson picks the type from each trend field's declared type.
         */
        public static class TrendBean {

            private String pt;
            private String score;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }
    /**
     * Live-viewing section; its trend scores are treated as seconds by getScoreArray.
     */
    public static class LiveBean implements Serializable

    {

        private String timelength;
        private String totalduration;
        private List<TrendBean> trend;

        public String getTimelength() {
            return timelength;
        }

        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }

        public String getTotalduration() {
            return totalduration;
        }

        public void setTotalduration(String totalduration) {
            this.totalduration = totalduration;
        }

        public List<TrendBean> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBean> trend) {
            this.trend = trend;
        }
        public String[] getPtArray(){
            String[] strings=new String[trend.size()];
            for (int i = 0; i <trend.size() ; i++) {
                strings[i] = trend.get(i).getPt();
            }
            return strings;
        }
        // 秒换算为小时
        public float[] getScoreArray(){
            float[] strings=new float[trend.size()];
            for (int i = 0; i <trend.size() ; i++) {

                // Float division, so "5400" seconds becomes 1.5f and "1800" becomes 0.5f.
                strings[i] = Float.parseFloat(trend.get(i).getScore())/3600;

            }
            return strings;
        }

        /**
         * score holds the raw seconds value as text; the hour scaling happens only in
         * LiveBean.getScoreArray.
         */
        public static class TrendBean implements Serializable {

            private String pt;
            private String score;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }
    /**
     * Mirrors LiveBean field for field and helper for helper, but uses its own nested TrendBean
     * type.
     */
    public static class VodBean implements Serializable {

        private String timelength;
        private String totalduration;
        private List<TrendBean> trend;

        public String getTimelength() {
            return timelength;
        }

        public void setTimelength(String timelength) {
            this.timelength = timelength;
        }

        public String getTotalduration() {
            return totalduration;
        }

        public void setTotalduration(String totalduration) {
            this.totalduration = totalduration;
        }

        public String[] getPtArray(){
            String[] strings=new String[trend.size()];
            for (int i = 0; i <trend.size() ; i++) {
                strings[i] = trend.get(i).getPt();
            }
            return strings;
        }
        // 秒换算为小时
        public float[] getScoreArray(){
            float[] strings=new float[trend.size()];
            for (int i = 0; i <trend.size() ; i++) {

                // Same seconds-to-hours scaling as LiveBean: "7200" becomes 2.0f.
                strings[i] = Float.parseFloat(trend.get(i).getScore())/3600;

            }
            return strings;
        }

        public List<TrendBean> getTrend() {
            return trend;
        }

        public void setTrend(List<TrendBean> trend) {
            this.trend = trend;
        }

        public static class TrendBean implements Serializable {

            private String pt;
            private String score;

            public String getPt() {
                return pt;
            }

            public void setPt(String pt) {
                this.pt = pt;
            }

            public String getScore() {
                return score;
            }

            public void setScore(String score) {
                this.score = score;
            }
        }
    }
}
