package com.artery.beans;

/**
 * Artery 组件标记接口的替身（stand-in）。
 */
public interface ArteryBean {
}
