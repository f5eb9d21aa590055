package com;

/**
 * 全局常量
 */
public class Constant {
	// 支付方式(显示的名称), 与 payModeId 一一对应
	public static final String[] payMode = { "支付宝", "银联" };
	// 支付方式(提交订单时的 paytype)
	public static final String[] payModeId = { "1", "2" };
}
