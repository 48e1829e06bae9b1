// Stand-in for the PDF viewer library's OnDrawListener: draws over the page shown (page size in
// pixels, page index).
package com.github.barteksc.pdfviewer.listener;

import android.graphics.Canvas;

public interface OnDrawListener {
    void onLayerDraw(Canvas canvas, float pageWidth, float pageHeight, int displayedPage);
}
