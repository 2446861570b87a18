/*
 * Groups the three parts of a session into one Serializable bean; each part is set separately,
 * stays null if never set, and has no getter here.
 */
package com.pelrerex.sdk.core.heartbreath.domain;

import com.pelrerex.sdk.domain.BaseBean;

/**
 * One recorded session: its summary, per-record detail and analysis.
 */
public class HistoryData extends BaseBean {
	private Summary summary;
	private Detail detail;
	private Analysis analysis;

	public void setSummary(Summary summary) {
		this.summary = summary;
	}

	public void setDetail(Detail detail) {
		this.detail = detail;
	}

	public void setAnalysis(Analysis analysis) {
		this.analysis = analysis;
	}
}
