/*
 * Groups up to four download lists under one title: videos, PDFs and two further video kinds. Each
 * list starts empty. The constructors fill either the video list or the PDF list, and the setters
 * can replace any of the four. Getters return the stored lists themselves, so callers that add
 * items modify this object.
 */
package com.prisavan.bean;

import com.prisavan.baijiayun.BaijiayunDownloadInfo;
import com.prisavan.offline.DownloadPDFInfo;
import com.prisavan.offline.DownloadVideoInfo;
import com.prisavan.zhanshi.ZhanShiDownloadInfo;

import java.util.ArrayList;
import java.util.List;

public class PdfAndMovieData {
    private ArrayList<DownloadVideoInfo> videoList = new ArrayList<>();
    private ArrayList<DownloadPDFInfo> pdfList = new ArrayList<>();
    private ArrayList<ZhanShiDownloadInfo> ZhanShiVideoList = new ArrayList<>();
    private ArrayList<BaijiayunDownloadInfo> BaiJiaYunVideoList = new ArrayList<>();
    private String title;

    public PdfAndMovieData(String title) {
        this.title = title;
    }

    /**
     * The list passed here becomes videoList; pdfList keeps its empty default.
     */
    public PdfAndMovieData(String title, ArrayList<DownloadVideoInfo> pdfList) {
        this.title = title;
        this.videoList = pdfList;
    }

    /**
     * Both list types erase to ArrayList, so a second (String, ArrayList) constructor would clash
     * with the one above. The extra String parameter gives this overload a distinct signature. The
     * list becomes pdfList, and videoList stays empty.
     */
    public PdfAndMovieData(String title, String type, ArrayList<DownloadPDFInfo> pdfList) {
        this.title = title;
        this.pdfList = pdfList;
    }


    public ArrayList<BaijiayunDownloadInfo> getBaiJiaYunVideoList() {
        return BaiJiaYunVideoList;
    }

    public List<DownloadPDFInfo> getPdfList() {
        return pdfList;
    }

    public String getTitle() {
        return title;
    }

    public List<DownloadVideoInfo> getVideoList() {
        return videoList;
    }

    public ArrayList<ZhanShiDownloadInfo> getZhanShiVideoList() {
        return ZhanShiVideoList;
    }

    public void setBaiJiaYunVideoList(ArrayList<BaijiayunDownloadInfo> baiJiaYunVideoList) {
        BaiJiaYunVideoList = baiJiaYunVideoList;
    }

    public void setPdfList(ArrayList<DownloadPDFInfo> pdfList) {
        this.pdfList = pdfList;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setVideoList(ArrayList<DownloadVideoInfo> videoList) {
        this.videoList = videoList;
    }

    public void setZhanShiVideoList(ArrayList<ZhanShiDownloadInfo> zhanShiVideoList) {
        ZhanShiVideoList = zhanShiVideoList;
    }
}
