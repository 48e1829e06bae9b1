package com.prisavan.view;

/** Older name of {@link ToastUtils}, kept for the screens that still call it. */
public class ToastHelper extends ToastUtils {
}
