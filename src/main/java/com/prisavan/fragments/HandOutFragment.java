/*
 * Shows one PDF in a PDFView, or a placeholder text with an icon when there is no URL.
 * onCreateView reads the arguments, lets a JSON-decoded motionVideoData override the title and URL
 * and a non-empty "kpid" override paperId, then calls showContent; updateSource swaps the source
 * later. Both paths call fetchPdf, which names a cache file from paperId and title under the app's
 * external files directory, shows it if it exists and otherwise downloads it first. displayPdf
 * configures the viewer, and its error listener deletes a broken cached file and fetches it again,
 * guarded by pdfRefetched.
 */
package com.prisavan.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import com.prisavan.bean.MotionVideoData;
import com.prisavan.utils.CacheManager;
import com.prisavan_health.R;
import com.github.barteksc.pdfviewer.PDFView;
import com.google.gson.Gson;

import download.PdfDownloadListener;
import download.PdfDownloadTask;

import java.io.File;

@SuppressLint("ValidFragment")
public class HandOutFragment extends BaseFragmentNew {
    private PDFView pdfView;
    private MotionVideoData motionVideoData;
    private TextView no_content_tv;
    private String kejianUrl;
    private String paperId;
    private String title;
    private int tag3 = 0;
    /**
     * True once a render error has led to a delete and a second download; showContent and
     * updateSource reset it, so each new source gets at most one such retry.
     */
    private boolean pdfRefetched = false;

    /**
     * Needs the views bound in onCreateView. The icon depends on tag3: 10 gives no_pdf and any
     * other value gives null_agreement, and the same value picks which placeholder text is shown.
     */
    public void showContent() {
        pdfRefetched = false;
        //根据类型设置提示图标
        no_content_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                tag3 == 10 ? ContextCompat.getDrawable(context, R.mipmap.no_pdf) : ContextCompat.getDrawable(context, R.mipmap.null_agreement), null, null);
        if (!TextUtils.isEmpty(kejianUrl)) {
            try {
                // Cache name example: paperId "12" and title "a/b" give "12a/b.pdf", which
                // fetchPdf turns into "12ab.pdf". A null paperId or title is concatenated as the
                // text "null".
                fetchPdf(kejianUrl, paperId + title + ".pdf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            pdfView.setSwipeVertical(true);
        } else {
            if (tag3 == 10) {
                no_content_tv.setText("暂无课件~");
            } else {
                no_content_tv.setText("暂无讲义~");
            }
            no_content_tv.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.voide_handout_activity_layout, container, false);
        pdfView = (PDFView) view.findViewById(R.id.id_pdf);
        no_content_tv = (TextView) view.findViewById(R.id.no_content_tv);
        if (getArguments() != null) {
            paperId = getArguments().getString("paperid");
            title = getArguments().getString("title");
            kejianUrl = getArguments().getString("kejianurl");
            // Gson returns null for a null JSON string, so without "motionVideoData" the separate
            // title and URL arguments stay in effect.
            motionVideoData = new Gson().fromJson(getArguments().getString("motionVideoData"), MotionVideoData.class);
            if (motionVideoData != null) {
                title = motionVideoData.getTitle();
                kejianUrl = motionVideoData.getKejianurl();
            }
            if (!TextUtils.isEmpty(getArguments().getString("kpid"))) {
                paperId = getArguments().getString("kpid");
            }
            // Bundle.getInt returns 0 when "tag" is absent, so the non-10 icon and text are used.
            tag3 = getArguments().getInt("tag");
        }
        showContent();
        return view;
    }

    /**
     * 更新课件
     *
     * @param kejianUrl
     */
    public void updateSource(String kejianUrl, String title, String paperId) {
        this.kejianUrl = kejianUrl;
        this.paperId = paperId;
        this.title = title;
        pdfRefetched = false;
        // Unlike showContent, this path always uses the null_agreement icon and also hides the PDF
        // view when the new URL is empty.
        no_content_tv.setCompoundDrawablesWithIntrinsicBounds(null,
                context.getResources().getDrawable(R.mipmap.null_agreement), null, null);
        if (!TextUtils.isEmpty(kejianUrl)) {
            try {
                fetchPdf(kejianUrl, paperId + title + ".pdf");
            } catch (Exception e) {
                e.printStackTrace();
            }
            pdfView.setSwipeVertical(true);
        } else {
            no_content_tv.setText("暂无讲义~");
            no_content_tv.setVisibility(View.VISIBLE);
            pdfView.setVisibility(View.GONE);
        }

    }


    /**
     * 加载pdf
     *
     * @param url      url地址
     * @param fileName 用来保存的文件名称
     */
    private void fetchPdf(String url, String fileName) {
        // Removing slashes keeps the title from adding subdirectories to the cache path.
        fileName=fileName.replace("/","");
        final String path = context.getExternalFilesDir("") + "/ytks/pdf/";
        final File file = new File(path, fileName);
        // A cached file is shown without any check; if it fails to render, the error listener in
        // displayPdf removes it and downloads again.
        if (file.exists()) {
            displayPdf(file);
        } else {
            //目录不存在就创建目录
            final File dir = new File(path);
            // Creates any missing parent directories so the download has somewhere to write.
            dir.mkdirs();
            // On success the downloaded file is rendered, and on failure the error text is shown
            // as a toast. Progress updates are ignored.
            new PdfDownloadTask(url, file, new PdfDownloadListener() {
                @Override
                public void onSuccess(File file) {
                    displayPdf(file);
                }

                @Override
                public void onFailure(String errorinfo) {
                    Toast.makeText(context, errorinfo, Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onProgress(int received) {

                }
            }).start();
        }
    }

    /**
     * 加载本地PDF文件
     *
     * @param file
     */
    private void displayPdf(File file) {
        no_content_tv.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
        PDFView.Configurator configurator = pdfView.fromFile(file);
        configurator.enableSwipe(true);
        configurator.swipeHorizontal(false);
        //错误加载监听，处理缓存文件成功后重新下载
        configurator.onError(new com.github.barteksc.pdfviewer.listener.OnErrorListener() {
            @Override
            public void onError(Throwable t) {
                final String path = context.getExternalFilesDir("") + "/ytks/pdf/";
                // Rebuilds the same slash-free name that fetchPdf used, so the file that is
                // deleted is the cached copy for the current paperId and title.
                String s = String.valueOf(paperId + title + ".pdf").replace("/", "");
                File f = new File(path, s);
                // A cached file that fails to render is deleted and fetched again, once per source.
                // If the delete fails, no new download starts, which stops an endless retry on a
                // file that can't be removed.
                if (!pdfRefetched && CacheManager.deleteFile(f.getPath())) {
                    pdfRefetched = true;
                    fetchPdf(kejianUrl, paperId + title + ".pdf");
                }
            }
        });
        configurator.enableDoubletap(true);
        configurator.defaultPage(0);
        configurator.enableAnnotationRendering(false);
        configurator.password((String) null);
        configurator.scrollHandle((com.github.barteksc.pdfviewer.scroll.ScrollHandle) null);
        configurator.enableAntialiasing(true);
        configurator.spacing(0);
        // Nothing is rendered until load() applies the settings above.
        configurator.load();

    }
}
