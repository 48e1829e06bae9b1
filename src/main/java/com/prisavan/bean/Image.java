package com.prisavan.bean;

public class Image {
}
