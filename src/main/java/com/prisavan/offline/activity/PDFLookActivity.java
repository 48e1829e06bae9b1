/*
 * Displays one PDF, either from a file already on disk or after downloading it from a URL.
 * onCreate reads the path, URL and name extras, turning a missing one into an empty string, then
 * calls loadPdf. loadPdf picks the file and either renders it through showPdf or starts a
 * PdfDownloadTask whose success callback does the rendering. On a render error, the error listener
 * deletes the cached file in the app's pdf folder and runs loadPdf once more, guarded by
 * pdfRetried.
 */
package com.prisavan.offline.activity;

import android.graphics.Canvas;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.prisavan.activities.BaseActivity;
import com.prisavan.utils.CacheManager;
import com.prisavan_health.R;
import com.github.barteksc.pdfviewer.PDFView;

import java.io.File;

import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import download.PdfDownloadListener;
import download.PdfDownloadTask;

public class PDFLookActivity extends BaseActivity {

    private String pdfPath;
    private String pdfUrl;
    private PDFView pdfView;
    private TextView noDataTv;
    private View noDataView;
    private String pdfName;
    /**
     * Set on the first render error, so delete-and-reload happens at most once per activity
     * instance.
     */
    private boolean pdfRetried;


    /**

     * 初始化视图并显示或下载pdf文件

     */

    private void loadPdf() {
        TextView tetle_tv = (TextView) findViewById(R.id.tetle_tv);
        if (!TextUtils.isEmpty(pdfName)) {
            tetle_tv.setText(pdfName);
        }


        pdfView = (PDFView) findViewById(R.id.id_pdfs);
        noDataView = findViewById(R.id.no_data);
        noDataTv = (TextView) findViewById(R.id.no_data_tv);

        // The pdf folder under app-specific external storage, where files without an explicit path
        // are stored by name.
        String parentDir = activityContext.getExternalFilesDir("") + "/ytks/pdf/";
        File file = null;
        // An empty pdfPath means the file is looked up by pdfName inside parentDir; otherwise the
        // given path is used as is.
        if(TextUtils.isEmpty(pdfPath)){
            file = new File(parentDir,pdfName);
        }else {
            file = new File(pdfPath);
        }

        if (file.exists()) {
            showPdf(file);
        } else {
            if (TextUtils.isEmpty(pdfUrl)) {
                // With no file and no URL, only the placeholder text changes.
                noDataTv.setText("暂无信息~");
            } else {
                // 下载并显示pdf文件
                // 创建目录
                File f = new File(parentDir);
                // The folder is created first so the task can write the downloaded file into it.
                f.mkdirs();
                // The download target is the same File checked above, so a later visit finds it
                // already on disk.
                PdfDownloadTask pdfDownloadTask = new PdfDownloadTask(pdfUrl, file, new PdfDownloadListener() {
                    @Override
                    public void onSuccess(File file) {
                        showPdf(file);
                    }

                    @Override
                    public void onFailure(String err) {
                        // A failure only shows the error text; nothing here retries the download.
                        Toast.makeText(activityContext, err, Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onProgress(int progress) {
                    }
                });
                pdfDownloadTask.start();
            }
        }
    }

    @Override
    public void setupStatusBar() {
        super.setupStatusBar();    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pdf_look);

        if (getIntent() != null) {
            // Null extras become empty strings, so the TextUtils checks in loadPdf treat a missing
            // extra and an empty one alike.
            pdfPath = getIntent().getStringExtra("pdfPath") == null ? "" : getIntent().getStringExtra("pdfPath");
            pdfUrl = getIntent().getStringExtra("pdfUrl") == null ? "" : getIntent().getStringExtra("pdfUrl");
            pdfName = getIntent().getStringExtra("pdfName") == null?"":getIntent().getStringExtra("pdfName");
        }
        loadPdf();

    }

    private void showPdf(File file) {
        PDFView.Configurator configurator = pdfView.fromFile(file);
        configurator.enableSwipe(true);
        configurator.swipeHorizontal(false);
        configurator.enableDoubletap(true);
        configurator.defaultPage(0);
        // 设置错误监听
        configurator.onError(new OnErrorListener() {
            @Override
            public void onError(Throwable t) {
                String parentDir = activityContext.getExternalFilesDir("") + "/ytks/pdf/";
                // The delete targets pdfName inside parentDir; the reload runs only when that
                // delete reports success and no retry has run yet.
                if (!pdfRetried && CacheManager.deleteFile(new File(parentDir, pdfName).getPath())) {
                    pdfRetried = true;
                    loadPdf();
                }
            }
        });
        // 设置绘制监听
        configurator.onDraw(new OnDrawListener() {
            @Override
            public void onLayerDraw(Canvas canvas, float v, float v1, int i) {

            }
        });
        configurator.onPageChange(new OnPageChangeListener() {
            @Override
            public void onPageChanged(int i) {
            }
        });
        configurator.enableAnnotationRendering(false);
        // 设置默认密码
        configurator.password(null);
        // 设置默认链接处理
        configurator.linkHandler(null);
        configurator.enableAntialiasing(true);
        configurator.spacing(0);
        configurator.load();
        // The placeholder is hidden and the PDF view shown as soon as load is called.
        noDataView.setVisibility(View.GONE);
        pdfView.setVisibility(View.VISIBLE);
    }
}
