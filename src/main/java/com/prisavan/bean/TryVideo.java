/*
 * Empty class with no fields or methods; an instance carries no data.
 */
package com.prisavan.bean;

public class TryVideo {
}
