/*
 * Lists the unfinished handout downloads that DownloadManager3 returns for key "4" and lets the
 * user act on them. onCreateView fills downloadInfos and binds a PdfDownloadAdapter to that same
 * list. It then starts refreshTask, which refills the list and redraws it every 2 seconds until
 * the view is destroyed. Taps either toggle selection in the host BeDownloadingActivity while its
 * edit mode is on, or act on the download according to its state. deleteSelected removes each
 * selected entry through the manager and leaves edit mode once no rows remain.
 */
package com.prisavan.download.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.activities.BeDownloadingActivity;
import com.prisavan.download.DownloadManager3;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import download.adapter.PdfDownloadAdapter;

/**
 * Description: 讲义下载管理Fragment
 */

public class BeDownloadingPDFFragment extends BaseFragmentNew {
    private ListView listView;
    public List<DownloadInfo> downloadInfos = new ArrayList<>();
    public DownloadManager3 alyDownloadManager;
    private PdfDownloadAdapter pdfAdapter;
    /**
     * Reposts itself after each run, so once started it repeats every 2000 ms until its callbacks
     * are removed. While edit mode is on it skips the reload, so the rows being selected stay in
     * place.
     */
    Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            if (!activity.editMode){
                loadDownloads();
                pdfAdapter.notifyDataSetChanged();
            }
            handler.postDelayed(this, 2000); // 每2秒刷新一次
        }
    };
    private DownloadInfo selectedInfo;
    private BeDownloadingActivity activity;

    /**
     * Acts on the row last tapped outside edit mode, chosen by its alystate: 0 or 1 stop it, 2
     * only redraws, and 3 or 4 start it again with every field copied from the stored entry. Any
     * other state does nothing, and a DbException from the restart is only printed.
     */
    private void handleDownloadAction() {
        int pdfState = selectedInfo.getAlystate();
        switch (pdfState) {
            case 0:
            case 1:
                alyDownloadManager.stopDownload(selectedInfo);
                break;
            case 2:
                // 已完成 PDF：直接通知刷新列表
                pdfAdapter.notifyDataSetChanged();
                break;
            case 3:
            case 4:
                // 重新开始下载
                try {
                    alyDownloadManager.startPDFDownload(
                            selectedInfo.getAlyurl(),
                            selectedInfo.getCategorytitle(),
                            selectedInfo.getCategoryid(),
                            selectedInfo.getCoursetitle(),
                            selectedInfo.getCourseid(),
                            selectedInfo.getCommoditytitle(),
                            selectedInfo.getCommodityid(),
                            selectedInfo.getModuletitle(),
                            selectedInfo.getModuleid(),
                            selectedInfo.getPdftype(),
                            selectedInfo.getDownloadtitle(),
                            selectedInfo.getTier(),
                            selectedInfo.getFirsttitle(),
                            selectedInfo.getSecondtitle(),
                            selectedInfo.getAlyurlid(),
                            selectedInfo.getFilesavepath(),
                            selectedInfo.isAutoResume(),
                            selectedInfo.isAutoRename()
                    );
                } catch (DbException e) {
                    e.printStackTrace();
                }
                break;
        }
    }

    /**
     * Refills in place rather than replacing the list, because the adapter was built over this
     * same object; a new list would leave the adapter showing stale rows.
     */
    private void loadDownloads() {
        downloadInfos.clear();
        downloadInfos.addAll(alyDownloadManager.getNotFinishedInfoList("4"));
    }

    private void initData() {
        alyDownloadManager = DownloadManager3.getInstance();
        loadDownloads();

    }

    public void refreshAdapter() {
        if (pdfAdapter != null) {
            pdfAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The host must be a BeDownloadingActivity, since its editMode and selectedItems are read
        // by the refresh task, taps and deletion.
        activity = (BeDownloadingActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.com_downloading_handout_fragement_layout, null, false);
        // Loading comes before initViews so the adapter starts with the current rows.
        initData();
        initViews(view);
        handler.postDelayed(refreshTask, 2000); // 开始刷新循环
        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the loop with the view, since the task touches this view's adapter; onCreateView
        // posts it again.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) {
            handler.removeCallbacks(refreshTask);
        }
    }

    public void deleteSelected() {
        // Always takes the head entry and removes it afterwards, even when the manager throws, so
        // each pass shrinks the list and the loop ends; with two selected, removeDownload runs
        // twice and then the list is reloaded.
        while (activity.selectedItems.size() > 0) {
            DownloadInfo remove = activity.selectedItems.get(0);
            try {
                alyDownloadManager.removeDownload(remove);
            } catch (DbException e) {
                e.printStackTrace();
            }
            activity.selectedItems.remove(remove);
        }
        loadDownloads();
        finishIfEmpty();
    }

    public void finishIfEmpty() {
        if (downloadInfos.size() == 0 && activity.editMode) {
            activity.exitEditMode();
        }
    }

    private void initViews(View view) {
        listView = (ListView) view.findViewById(R.id.handout_downloadings_lv);
        listView.setEmptyView(view.findViewById(R.id.noloading));
        pdfAdapter = new PdfDownloadAdapter(activity, this, downloadInfos);
        listView.setAdapter(pdfAdapter);


        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // In edit mode a tap flips the entry in or out of the activity's selection and
                // mirrors that on the row's checkbox through its view holder tag.
                DownloadInfo downloadInfo = (DownloadInfo) adapterView.getItemAtPosition(i);
                selectedInfo = downloadInfo;
                if (activity.editMode) {
                    if (activity.isSelected(selectedInfo)) {
                        activity.selectedItems.remove(selectedInfo);
                        ((PdfDownloadAdapter.PdfViewHolder) view.getTag()).checkBox.setSelected(false);
                    } else {
                        activity.selectedItems.add(selectedInfo);
                        ((PdfDownloadAdapter.PdfViewHolder) view.getTag()).checkBox.setSelected(true);
                    }
                    activity.updateSelectionUi();
                } else {
                    handleDownloadAction();
                }
            }
        });


    }


}
