// Stand-in for the PDF viewer library's LinkHandler type. The stand-in viewer does not follow
// links, so the type has no members.
package com.github.barteksc.pdfviewer.link;

/**
 * The library's LinkHandler declares handleLinkEvent; this stub declares no method.
 */
public interface LinkHandler {
}
