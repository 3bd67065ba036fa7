package com.zt.pmstander;

import android.os.Bundle;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zt.R;
import com.zt.base.BaseActivity;
import com.zt.data.MeasureRecordHead;

import java.text.DecimalFormat;

/**
 * 实测得分图：一条实测记录的目标分值、实测得分与观感得分，各以一条百分制的横条显示
 */
public class PMactualCompanyCharActivity extends BaseActivity {
	private DecimalFormat formater = new DecimalFormat("#0.##");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pmstander_actualmeasure_company_char_activity);
		MeasureRecordHead head = (MeasureRecordHead) getIntent().getSerializableExtra("measureRecordHead");
		setTitle(head.getCheckName());
		showBar(R.id.targetScore, R.id.targetScoreBar, head.getTargetScore());
		showBar(R.id.actualScore, R.id.actualScoreBar, head.getActualScoreCompany());
		showBar(R.id.senseScore, R.id.senseScoreBar, head.getSenseScore());
	}

	void showBar(int textId, int barId, Double score) {
		((TextView) findViewById(textId)).setText(formater.format(score));
		((ProgressBar) findViewById(barId)).setProgress(score.intValue());
	}
}
