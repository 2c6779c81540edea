package com.dalvarex.gp.listener;

/**
 * 悬浮球监听: handed to the login screens, which call none of its members.
 */
public interface OnFloatLintener {
}
