// Stand-in for the PDF viewer library's OnErrorListener: the document could not be opened or drawn.
package com.github.barteksc.pdfviewer.listener;

public interface OnErrorListener {
    void onError(Throwable t);
}
