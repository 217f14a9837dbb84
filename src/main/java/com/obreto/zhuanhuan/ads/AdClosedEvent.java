package com.obreto.zhuanhuan.ads;

/**
 * 广告关闭事件
 * 广告流程结束（广告关闭、加载失败或无需展示）后发出，用于通知页面继续执行后续逻辑
 */
public class AdClosedEvent {
}
