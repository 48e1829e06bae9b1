package com.prisavan.view.luckydraw;
public interface RotateListener {
}
