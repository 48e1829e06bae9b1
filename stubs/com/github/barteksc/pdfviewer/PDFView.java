// Stand-in for the PDF viewer library's PDFView. It shows one page at a time, fitted to the
// view's width, drawn by the platform PdfRenderer; a fling turns the page. Where the platform
// cannot render (no native renderer) it shows nothing. A file that cannot be opened as a PDF is
// reported to the error listener.
package com.github.barteksc.pdfviewer;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfRenderer;
import android.os.ParcelFileDescriptor;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.github.barteksc.pdfviewer.link.LinkHandler;
import com.github.barteksc.pdfviewer.listener.OnDrawListener;
import com.github.barteksc.pdfviewer.listener.OnErrorListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.ScrollHandle;

import java.io.File;
import java.io.IOException;

public class PDFView extends View {
    private final GestureDetector gestures;
    private final Paint paint = new Paint();
    private Configurator config;
    private PdfRenderer renderer;
    private ParcelFileDescriptor descriptor;
    private int page;
    private Bitmap pageBitmap;
    private int pageBitmapIndex = -1;
    private boolean swipeVertical = true;

    public PDFView(Context context, AttributeSet attrs) {
        super(context, attrs);
        gestures = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                if (config == null || !config.swipe || renderer == null) {
                    return false;
                }
                float velocity = swipeVertical ? velocityY : velocityX;
                showPage(velocity < 0 ? page + 1 : page - 1);
                return true;
            }
        });
    }

    public Configurator fromFile(File file) {
        return new Configurator(file);
    }

    /** Pages turn with an up/down fling when true, left/right when false. */
    public void setSwipeVertical(boolean swipeVertical) {
        this.swipeVertical = swipeVertical;
    }

    private void load(Configurator configurator) {
        recycle();
        config = configurator;
        swipeVertical = !configurator.swipeHorizontal;
        paint.setFilterBitmap(configurator.antialiasing);
        // The file is opened here on the calling thread, so the error listener runs before load()
        // returns; the library instead decodes the document in a background task and reports a
        // failure to the error listener later, on the main thread.
        try {
            descriptor = ParcelFileDescriptor.open(configurator.file, ParcelFileDescriptor.MODE_READ_ONLY);
            renderer = new PdfRenderer(descriptor);
        } catch (IOException | SecurityException e) {
            recycle();
            if (configurator.onErrorListener != null) {
                configurator.onErrorListener.onError(e);
            }
            return;
        } catch (LinkageError | RuntimeException e) {
            // No platform renderer here: the view stays empty.
            recycle();
            return;
        }
        showPage(configurator.defaultPage);
    }

    private void showPage(int index) {
        int target = Math.max(0, Math.min(index, renderer.getPageCount() - 1));
        boolean changed = target != page || pageBitmapIndex < 0;
        page = target;
        invalidate();
        if (changed && config.onPageChangeListener != null) {
            config.onPageChangeListener.onPageChanged(page);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestures.onTouchEvent(event) || super.onTouchEvent(event);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(Color.LTGRAY);
        if (renderer == null || getWidth() == 0 || renderer.getPageCount() == 0) {
            return;
        }
        if (pageBitmap == null || pageBitmapIndex != page || pageBitmap.getWidth() != getWidth()) {
            PdfRenderer.Page pdfPage = renderer.openPage(page);
            int height = Math.max(1, Math.round(getWidth() * pdfPage.getHeight() / (float) pdfPage.getWidth()));
            pageBitmap = Bitmap.createBitmap(getWidth(), height, Bitmap.Config.ARGB_8888);
            pageBitmap.eraseColor(Color.WHITE);
            pdfPage.render(pageBitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
            pdfPage.close();
            pageBitmapIndex = page;
        }
        float top = Math.max(0, (getHeight() - pageBitmap.getHeight()) / 2f);
        canvas.drawBitmap(pageBitmap, 0, top, paint);
        if (config.onDrawListener != null) {
            canvas.save();
            canvas.translate(0, top);
            config.onDrawListener.onLayerDraw(canvas, pageBitmap.getWidth(), pageBitmap.getHeight(), page);
            canvas.restore();
        }
    }

    private void recycle() {
        if (renderer != null) {
            renderer.close();
            renderer = null;
        }
        if (descriptor != null) {
            try {
                descriptor.close();
            } catch (IOException ignored) {
                // Nothing more to release.
            }
            descriptor = null;
        }
        pageBitmap = null;
        pageBitmapIndex = -1;
        page = 0;
    }

    @Override
    protected void onDetachedFromWindow() {
        recycle();
        super.onDetachedFromWindow();
    }

    /** The settings of one load of a document. */
    public class Configurator {
        private final File file;
        private boolean swipe = true;
        private boolean swipeHorizontal;
        private boolean antialiasing = true;
        private int defaultPage;
        private OnErrorListener onErrorListener;
        private OnDrawListener onDrawListener;
        private OnPageChangeListener onPageChangeListener;

        private Configurator(File file) {
            this.file = file;
        }

        public Configurator enableSwipe(boolean enable) {
            swipe = enable;
            return this;
        }

        public Configurator swipeHorizontal(boolean horizontal) {
            swipeHorizontal = horizontal;
            return this;
        }

        /** Zoom is not offered by this viewer. */
        public Configurator enableDoubletap(boolean enable) {
            return this;
        }

        public Configurator defaultPage(int page) {
            defaultPage = page;
            return this;
        }

        /** The platform renderer always draws annotations. */
        public Configurator enableAnnotationRendering(boolean enable) {
            return this;
        }

        /** The platform renderer opens no protected documents; those are reported as errors. */
        public Configurator password(String password) {
            return this;
        }

        /** No scroll handle is drawn. */
        public Configurator scrollHandle(ScrollHandle handle) {
            return this;
        }

        /** Links are not followed. */
        public Configurator linkHandler(LinkHandler handler) {
            return this;
        }

        public Configurator enableAntialiasing(boolean enable) {
            antialiasing = enable;
            return this;
        }

        /** One page is shown at a time, so there is no gap between pages. */
        public Configurator spacing(int spacing) {
            return this;
        }

        public Configurator onError(OnErrorListener listener) {
            onErrorListener = listener;
            return this;
        }

        public Configurator onDraw(OnDrawListener listener) {
            onDrawListener = listener;
            return this;
        }

        public Configurator onPageChange(OnPageChangeListener listener) {
            onPageChangeListener = listener;
            return this;
        }

        public void load() {
            PDFView.this.load(this);
        }
    }
}
