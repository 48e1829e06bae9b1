/*
 * Lists the downloaded PDFs of the course chosen in the host BeDownloadedActivity and lets them be
 * opened or deleted. The host owns localCache, editMode and selectedItems; this fragment reads
 * them, so it casts its activity in onCreate before onCreateView calls loadData. downloadInfoList
 * is filled from DownloadDao and shown by PdfListAdapter. refreshTask reloads it every 2 seconds
 * except in edit mode, and deleteSelected removes the chosen records through DownloadManager3 and
 * then reloads. The refresh loop is removed when the view or the fragment is destroyed.
 */
package com.prisavan.download.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.prisavan.download.DownloadInfo;
import com.prisavan.download.DownloadManager3;
import com.prisavan.download.activities.BeDownloadedActivity;
import com.prisavan.fragments.BaseFragmentNew;
import com.prisavan.offline.activity.PDFLookActivity;
import com.prisavan_health.R;

import java.util.ArrayList;
import java.util.List;

import org.xutils.ex.DbException;

import download.adapter.PdfListAdapter;
import app.database.DownloadDao;

public class BeDownloadedPDFFragment extends BaseFragmentNew {

    // region 成员变量
    private BeDownloadedActivity activity;
    /**
     * The item last tapped in the list.
     */
    private DownloadInfo di;

    private ListView listView;
    private PdfListAdapter pdfAdapter;

    public List<DownloadInfo> downloadInfoList = new ArrayList<>();
    public DownloadManager3 downloadManager;
    public DownloadDao cacheDbHelper;
    // endregion

    // region 刷新任务
    Runnable refreshTask = new Runnable() {
        // Skips the reload while editMode is on, so the rows and their checked boxes stay as the
        // user set them; it reposts itself either way.
        @Override
        public void run() {

            // 重新加载数据
            if (!activity.editMode) {
                downloadInfoList.clear();
                downloadInfoList.addAll(cacheDbHelper.getPdfDownloadsByCourse(activity.localCache.getCoursetitle()));
                pdfAdapter.notifyDataSetChanged();
            }
            handler.postDelayed(this, 2000);
        }
    };
    // endregion

    private void loadData() {

        downloadManager = DownloadManager3.getInstance();
        cacheDbHelper = DownloadDao.getInstance();

        // 清空旧数据
        downloadInfoList.clear();
        // 重新获取该课程的所有PDF缓存
        downloadInfoList.addAll(cacheDbHelper.getPdfDownloadsByCourse(activity.localCache.getCoursetitle()));
    }

    public void notifyAdapterChanged() {
        if (pdfAdapter != null) pdfAdapter.notifyDataSetChanged();
    }

    public void deleteSelected() {

        // Takes the first selected item each time and removes it from selectedItems whether or not
        // the delete succeeded, so the loop always empties the selection. A failed delete only
        // prints its exception.
        while (activity.selectedItems.size() > 0) {

            DownloadInfo di = activity.selectedItems.get(0);

            try {
                downloadManager.removeDownload(di);
            } catch (DbException e) {
                e.printStackTrace();
            }

            activity.selectedItems.remove(di);
        }

        // Reloads from DownloadDao so the list matches what is left after the deletions.
        downloadInfoList.clear();
        downloadInfoList.addAll(cacheDbHelper.getPdfDownloadsByCourse(activity.localCache.getCoursetitle()));
        notifyAdapterChanged();
    }

    private void initListView(View inflate) {
        listView = inflate.findViewById(R.id.handout_lv);
        // While the list is empty, the id_ll_top view is shown in its place.
        listView.setEmptyView(inflate.findViewById(R.id.id_ll_top));

        pdfAdapter = new PdfListAdapter(activity, downloadInfoList);
        listView.setAdapter(pdfAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Kept in the field so both click branches below use the same item.
                di = (DownloadInfo) parent.getItemAtPosition(position);

                // 如果是编辑模式
                if (activity.editMode) {

                    // 已选中则取消选中，否则加入删除列表
                    if (activity.isSelected(di)) {
                        // Updates the tapped row's check box directly through its view holder, so
                        // no full adapter refresh is needed for a toggle.
                        activity.selectedItems.remove(di);
                        ((PdfListAdapter.PdfViewHolder) view.getTag()).checkBox.setSelected(false);
                    } else {
                        activity.selectedItems.add(di);
                        ((PdfListAdapter.PdfViewHolder) view.getTag()).checkBox.setSelected(true);
                    }

                    activity.updateSelectionUi();

                } else {

                    // Outside edit mode, opens the viewer with the saved file path, the source URL
                    // and the title.
                    Intent pdfdown = new Intent(context, PDFLookActivity.class);
                    pdfdown.putExtra("pdfPath", di.getFilesavepath());
                    pdfdown.putExtra("pdfUrl", di.getAlyurl());
                    pdfdown.putExtra("pdfName", di.getDownloadtitle());
                    startActivity(pdfdown);
                }
            }
        });
    }

    // region 生命周期
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must be set here, before onCreateView, because loadData and the click handler read
        // localCache, editMode and selectedItems from it.
        activity = (BeDownloadedActivity) getActivity();
    }

    // endregion

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View inflate = inflater.inflate(R.layout.com_my_cache_handout_fragement_layout, null, false);

        loadData();
        initListView(inflate);

        // First refresh 2 seconds after the view is built.
        handler.postDelayed(refreshTask, 2000);

        return inflate;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Stops the refresh loop, which would otherwise keep reloading into the adapter of a
        // destroyed view.
        handler.removeCallbacks(refreshTask);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (refreshTask != null) handler.removeCallbacks(refreshTask);
    }
}
