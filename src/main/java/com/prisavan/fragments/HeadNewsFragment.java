/*
 * Shows one news item either as HTML content or as a web page. onCreate decodes the "news" JSON
 * and "link" arguments, and onCreateView sets up the WebView and calls loadNews. loadNews routes
 * by news type: "1" and "3" request details from the server, any other type goes straight to
 * message 16, a bare link goes to message 17, and with neither the empty view is shown.
 * handleResponse wraps the returned HTML and posts message 16, which fills in the title and date
 * and loads either the item's link (type "2") or its HTML. setContentVisible switches between the
 * scroll area and the empty view.
 */
package com.prisavan.fragments;

import android.net.http.SslError;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.prisavan.App;
import com.prisavan.bean.HeadNews;
import com.prisavan.utils.HtmlTextUtils;
import com.prisavan_health.R;
import com.google.gson.Gson;

import java.util.HashMap;

import org.json.JSONObject;

public class HeadNewsFragment extends BaseFragmentNew {


    private TextView titleView;
    private TextView dateView;
    private WebView webView;
    private ProgressBar progressBar;
    private HeadNews news;
    private String link;
    private View scrollView;
    private View no_content_tv;

    /**
     * The bundle is read in onCreate: "news" holds a HeadNews as JSON and "link" holds a URL used
     * when there is no news.
     */
    public static HeadNewsFragment newInstance(Bundle args) {
        HeadNewsFragment fragment = new HeadNewsFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            news = new Gson().fromJson(getArguments().getString("news"), HeadNews.class);
            link = getArguments().getString("link");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_head_news, container, false);
        titleView = view.findViewById(R.id.title_tv);
        dateView = view.findViewById(R.id.date_tv);
        webView = view.findViewById(R.id.id_web_view);
        progressBar = view.findViewById(R.id.loading_progress);
        WebSettings settings = webView.getSettings();
        // Form data and passwords are not stored, and the three named JavaScript interfaces are
        // removed before JavaScript is turned on, so later pages can't reach objects under those
        // names.
        settings.setSaveFormData(false);
        settings.setSavePassword(false);
        webView.removeJavascriptInterface("searchBoxJavaBridge_");
        webView.removeJavascriptInterface("accessibilityTraversal");
        webView.removeJavascriptInterface("accessibility");
        settings.setJavaScriptEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.TEXT_AUTOSIZING);
        settings.setDefaultTextEncodingName("UTF-8");
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        scrollView = view.findViewById(R.id.id_scroll);
        no_content_tv = view.findViewById(R.id.no_content_tv);
        // Runs after every view lookup, because each branch of loadNews touches the views.
        loadNews();
        return view;
    }

    private void loadNews() {
        if (news != null) {
            // getType must not be null, since a switch on a null String throws
            // NullPointerException.
            switch (news.getType()) {
                case "1"://资讯，发送requestHeadline请求
                    requestHeadline(news.getId());
                    break;
                case "3"://备考指南，发送requestExamGuide请求
                    requestExamGuide(news.getId());
                    break;
                default:
                    // Type "2" falls here, and message 16 then loads its link instead of HTML
                    // content.
                    handler.obtainMessage(16).sendToTarget();
                    break;
            }
        } else if (!TextUtils.isEmpty(link)) {
            // With no news item, the title and date are hidden in message 17 and only the link is
            // loaded.
            handler.obtainMessage(17).sendToTarget();
        } else {
            setContentVisible(true);
        }
    }

    @Override
    protected void onMessage(Message msg) {
        switch (msg.what) {
            case 16:
                // Empty title or date hides that view instead of showing blank text.
                if (TextUtils.isEmpty(news.getTitle())) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(news.getTitle());
                }
                if (TextUtils.isEmpty(news.getCreateTime())) {
                    dateView.setVisibility(View.GONE);
                } else {
                    dateView.setText(news.getCreateTime());
                }
                if (news != null) {
                    if ("2".equals(news.getType())) {
                        loadWebPage(news.getLink());
                    } else {
                        setContentVisible(false);
                        // A null base URL is passed, so the item's HTML is rendered straight from
                        // the string.
                        webView.loadDataWithBaseURL(null, news.getContent(), "text/html", "utf-8", null);
                    }
                } else {
                    setContentVisible(true);
                }
                break;
            case 17:
                titleView.setVisibility(View.GONE);
                dateView.setVisibility(View.GONE);
                loadWebPage(link);
                break;
            default:
                super.onMessage(msg);
        }
    }

    /**
     * New WebViewClient and WebChromeClient objects are installed on each call. The bar starts at
     * 10 so it is visible before the first progress callback.
     */
    private void loadWebPage(String url) {
        setContentVisible(false);
        progressBar.setVisibility(View.VISIBLE);
        progressBar.setProgress(10);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // A page with a certificate error is not loaded at all, because the handler is
                // cancelled rather than told to proceed.
                handler.cancel();
            }

            @Override
            public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
                // Failures of sub-resources such as images are ignored, and only a main-frame
                // error replaces the page.
                if (!request.isForMainFrame()) return;
                progressBar.setVisibility(View.INVISIBLE);
                // WebResourceError.getErrorCode exists from Android M on, so from M the code is
                // shown inside the WebView and older versions show a toast.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    view.loadDataWithBaseURL(null, "^_^发生了错误，错误码：" + error.getErrorCode(), "text/html", "UTF-8", null);
                } else {
                    showToast(R.string.unknown_error);
                }
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                progressBar.setProgress(newProgress);
                if (newProgress >= 100) {
                    progressBar.setVisibility(View.INVISIBLE);
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * true shows the empty view and hides the content, and false does the reverse.
     */
    private void setContentVisible(boolean isLoading) {
        if (isLoading) {
            scrollView.setVisibility(View.GONE);
            no_content_tv.setVisibility(View.VISIBLE);
        } else {
            no_content_tv.setVisibility(View.GONE);
            scrollView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * The empty view stays up while a request runs, and message 16 switches back to the content.
     */
    @Override
    protected void onRequestStart(int what) {
        super.onRequestStart(what);
        setContentVisible(true);
    }

    /**
     * For request 4902 a code of 40002 is not passed on to super.sendMessage. Every path ends by
     * showing the empty view.
     */
    @Override
    protected void sendMessage(int what, int code, String msg) {
        switch (what) {
            case 4902:// 备考指南
                if (code == 40002) {
                } else {
                    super.sendMessage(what, code, msg);
                }
                break;
            default:
                super.sendMessage(what, code, msg);
        }
        setContentVisible(true);
    }

    @Override
    protected void handleResponse(String response, int requestCode) throws Exception {
        JSONObject jsonObj = new JSONObject(response);

        switch (requestCode) {
            case 4899:// 头条
                // optString gives "" when "detail" is missing, and Gson returns null for empty
                // input, which leads to the empty view.
                news = new Gson().fromJson(jsonObj.optString("detail"), HeadNews.class);
                if (news != null) {
                    // Type "1" is forced so that message 16 renders the HTML instead of trying to
                    // load a link.
                    news.setType("1");
                    // The wrapper caps image width at the screen width and removes body margins,
                    // and then formatHtml is applied to the whole page.
                    news.setContent(HtmlTextUtils.formatHtml("<html><head><style>img{max-width:100%;height:auto; !important;}</style></head><body style='margin:0;padding:0;'>" + news.getContent() + "</body></html>"));
                    handler.obtainMessage(16).sendToTarget();
                } else {
                    setContentVisible(true);
                }
                break;
            case 4902:// 备考指南
                // A news item passed in the arguments is kept, so its title and date remain.
                // Otherwise a blank type "3" item is created just to hold the content.
                if (news == null) {
                    news = new HeadNews();
                    news.setType("3");
                }
                news.setContent(HtmlTextUtils.formatHtml("<html><head><style>img{max-width:100%;height:auto; !important;}</style></head><body style='margin:0;padding:0;'>" + jsonObj.optString("content") + "</body></html>"));
                handler.obtainMessage(16).sendToTarget();
                break;
            default:
                super.handleResponse(response, requestCode);
        }
    }

    /**
     * 获取头条数据
     *
     * @param id
     */
    private void requestHeadline(String id) {
        HashMap<String, String> hashMap = new HashMap<>(6);
        hashMap.put("uid", App.loadAccount(context).getUid());
        hashMap.put("sessionid", App.loadAccount(context).getSessionid());
        hashMap.put("market", App.channelName);
        hashMap.put("id", id);
        // categoryId is sent only when home courses have been loaded.
        if (App.getInstance().homeCourses != null) {
            hashMap.put("categoryId", String.valueOf(App.getInstance().homeCourses.getCategoryId()));
        }
        requestApi(
                App.apiHost + "/index/getTouTiaoDetail",
                "【首页】获取头条详情",
                hashMap,
                4899);
    }

    private void requestExamGuide(String moduleId) {
        HashMap<String, String> hashMap = new HashMap<>(6);
        hashMap.put("uid", App.loadAccount(context).getUid());
        hashMap.put("sessionid", App.loadAccount(context).getSessionid());
        hashMap.put("market", App.channelName);
        // The news id from loadNews is sent as the "module" parameter.
        hashMap.put("module", moduleId);
        requestApi(
                App.apiHost + "/index/getExamGuide",
                "获取资讯详情",
                hashMap,
                4902);
    }
}
