package com.prisavan.view.widget;
public interface PagerListener {
}
