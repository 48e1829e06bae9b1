// Stand-in for the CC live SDK's Tools.
package com.bokecc.common.utils;

public class Tools {
}
