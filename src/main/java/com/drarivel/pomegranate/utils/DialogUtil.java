package com.drarivel.pomegranate.utils;

/**
 * 对话框工具类
 */

public class DialogUtil {
}
