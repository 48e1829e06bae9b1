// Stand-in for the PDF viewer library's ScrollHandle type. The stand-in viewer draws no scroll
// handle, so the type has no members.
package com.github.barteksc.pdfviewer.scroll;

public interface ScrollHandle {
}
