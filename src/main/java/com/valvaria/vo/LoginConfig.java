/*
 * Holds the configuration sent back at system start: whether to show a prompt, the system info
 * text, the prompt box type, a jump target type and a list of tips. The jump target's name, id and
 * coordinates come from BusinessData. needShow can be set here but not read back.
 */
package com.valvaria.vo;

/**
 * 系统初始化返回的配置,name/id/x/y为跳转目标
 */
public class LoginConfig extends BusinessData {
	private static final long serialVersionUID = 1L;

	/**
	 * A single shared static slot, null until some code assigns it. Each assignment replaces the
	 * previous configuration for every reader.
	 */
	public static LoginConfig LOGIN_CONFIG;

	private boolean needShow;
	private String systemInfo;
	private int promptBoxType;
	private int jumpAimType;
	private String[] tips;

	public void setNeedShow(boolean needShow) {
		this.needShow = needShow;
	}

	public String getSystemInfo() {
		return systemInfo;
	}

	public void setSystemInfo(String systemInfo) {
		this.systemInfo = systemInfo;
	}

	public int getPromptBoxType() {
		return promptBoxType;
	}

	public void setPromptBoxType(int promptBoxType) {
		this.promptBoxType = promptBoxType;
	}

	public int getJumpAimType() {
		return jumpAimType;
	}

	public void setJumpAimType(int jumpAimType) {
		this.jumpAimType = jumpAimType;
	}

	public String[] getTips() {
		return tips;
	}

	public void setTips(String[] tips) {
		this.tips = tips;
	}
}
