package com.obdera.chinaacc.exam.zjkj.activity;

import android.content.Intent;
import android.text.style.ClickableSpan;
import android.view.View;

/** The agreement title in the register screen's sentence: opens the user agreement. */
class AgreementClickSpan extends ClickableSpan {

	private final RegisterActivity act;

	AgreementClickSpan(RegisterActivity act) {
		this.act = act;
	}

	@Override
	public void onClick(View widget) {
		// Started from the register screen, so BACK from the agreement returns there.
		act.startActivity(new Intent(act, UserRegisterAgreementActivity.class));
	}
}
