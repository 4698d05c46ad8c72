/*
 * Static checks for form input, each returning true when the input passes. A failing check shows a
 * single-button dialog with the reason, usually moves focus to the offending field, and returns
 * false. Checks inside one method run in a fixed order and stop at the first failure, so the user
 * sees only one message at a time. No state is shared between calls, so callers can chain the
 * methods and stop at the first false.
 */
package cn.valtetia.test.util;

import android.content.Context;
import android.widget.EditText;

import cn.valtetia.test.bean.home.TestQuestion;

import java.util.List;

public class FormValidator {
	/**
	 * Passes only non-empty text of at least 6 characters, so "abcde" fails the length check. The
	 * length is taken without trimming, so spaces count.
	 */
	public static final boolean checkPassword(final Context context,
			final EditText field) {
		String input = CommonUtil.getText(field);
		if (ObjectUtil.isEmpty(input)) {
			new SingleButtonDialog(context, "请输入密码").display();
			CommonUtil.focusInput(field);
			return false;
		}
		if (input.length() < 6) {
			new SingleButtonDialog(context, "密码长度要大于等于6").display();
			CommonUtil.focusInput(field);
			return false;
		}
		return true;
	}

	/**
	 * Same pattern as checkPassword with a minimum of 2, and also untrimmed, so " a" passes.
	 */
	public static final boolean checkNickname(final Context context,
			final EditText field) {
		String input = CommonUtil.getText(field);
		if (ObjectUtil.isEmpty(input)) {
			new SingleButtonDialog(context, "请输入昵称").display();
			CommonUtil.focusInput(field);
			return false;
		}
		if (input.length() < 2) {
			new SingleButtonDialog(context, "昵称长度要大于等于2").display();
			CommonUtil.focusInput(field);
			return false;
		}
		return true;
	}

	/**
	 * Only presence is checked here; the digits and length of the number are not examined.
	 */
	public static final boolean checkPhone(final Context context,
			final EditText field) {
		if (ObjectUtil.isEmpty(CommonUtil.getText(field))) {
			new SingleButtonDialog(context, "请输入手机号").display();
			CommonUtil.focusInput(field);
			return false;
		}
		return true;
	}

	public static final boolean checkSmsCode(final Context context,
			final EditText field) {
		if (ObjectUtil.isEmpty(CommonUtil.getText(field))) {
			new SingleButtonDialog(context, "请输入短信验证码").display();
			CommonUtil.focusInput(field);
			return false;
		}
		return true;
	}

	/**
	 * Empty and short input share one message. The length is counted without trimming, unlike
	 * checkQuestionHint and checkQuestionContent.
	 */
	public static final boolean checkAnswer(final Context context,
			final EditText field) {
		String input = CommonUtil.getText(field);
		if (ObjectUtil.isEmpty(input) || input.length() < 10) {
			new SingleButtonDialog(context, "回答内容长度要大于等于10").display();
			CommonUtil.focusInput(field);
			return false;
		}
		return true;
	}

	public static final boolean checkQuestionHint(final Context context,
			final EditText field) {
		String input = CommonUtil.getText(field);
		// Trimming first means "  a " counts as 1 character and fails.
		if (ObjectUtil.isEmpty(input) || input.trim().length() < 2) {
			new SingleButtonDialog(context, "问题提示长度要大于等于2").display();
			CommonUtil.focusInput(field);
			return false;
		}
		return true;
	}

	public static final boolean checkQuestionContent(final Context context,
			final EditText field) {
		String input = CommonUtil.getText(field);
		if (ObjectUtil.isEmpty(input) || input.trim().length() < 10) {
			new SingleButtonDialog(context, "问题内容长度要大于等于10").display();
			CommonUtil.focusInput(field);
			return false;
		}
		return true;
	}

	/**
	 * Checks the old password (presence, then length ≥ 6), then the new one the same way, and only
	 * then compares them. When both are "123456", the final check fails and focuses the
	 * new-password field.
	 */
	public static final boolean checkNewPassword(final Context context,
			final EditText oldPasswordField, EditText newPasswordField) {
		String oldPassword = CommonUtil.getText(oldPasswordField);
		if (ObjectUtil.isEmpty(oldPassword)) {
			new SingleButtonDialog(context, "请输入旧密码").display();
			CommonUtil.focusInput(oldPasswordField);
			return false;
		}
		if (oldPassword.length() < 6) {
			new SingleButtonDialog(context, "旧密码长度要大于等于6").display();
			CommonUtil.focusInput(oldPasswordField);
			return false;
		}
		String newPassword = CommonUtil.getText(newPasswordField);
		if (ObjectUtil.isEmpty(newPassword)) {
			new SingleButtonDialog(context, "请输入新密码").display();
			CommonUtil.focusInput(newPasswordField);
			return false;
		}
		if (newPassword.length() < 6) {
			new SingleButtonDialog(context, "新密码长度要大于等于6").display();
			CommonUtil.focusInput(newPasswordField);
			return false;
		}
		if (ObjectUtil.isEqual(oldPassword, newPassword)) {
			new SingleButtonDialog(context, "旧密码和新密码不能相同").display();
			CommonUtil.focusInput(newPasswordField);
			return false;
		}
		return true;
	}

	public static final boolean checkComment(final Context context,
			final EditText commentField) {
		if (ObjectUtil.isEmpty(CommonUtil.getText(commentField))) {
			new SingleButtonDialog(context, "请输入评论内容").display();
			CommonUtil.focusInput(commentField);
			return false;
		}
		return true;
	}

	/**
	 * There is no input field tied to the agreement, so this shows only the dialog.
	 */
	public static final boolean checkAgreement(Context context,
			boolean agreed) {
		if (!agreed) {
			new SingleButtonDialog(context, "请同意用户协议").display();
			return false;
		}
		return true;

	}

	/**
	 * Collects the question_no of every unfinished item into one comma-separated string, so one
	 * dialog lists them all. For example, if questions 3 and 7 are not done, the dialog names
	 * "3,7". An empty list yields an empty string and passes. The list itself must be non-null,
	 * because the for-each loop dereferences it.
	 */
	public static final boolean checkAllQuestionsDone(Context context,
			List<TestQuestion> items) {
		String unfinishedNumbers = "";
		for (TestQuestion item : items) {
			if (!item.hasDone()) {
				// A comma is added only once something is already collected, so the result never
				// starts with a separator.
				if (CommonUtil.isNotEmpty(unfinishedNumbers)) {
					unfinishedNumbers = unfinishedNumbers + ",";
				}
				unfinishedNumbers = unfinishedNumbers + item.question_no;
			}
		}

		if (CommonUtil.isEmpty(unfinishedNumbers)) {
			return true;
		} else {
			new SingleButtonDialog(context, "题目" + unfinishedNumbers + "尚未完成,无法交卷").display();
			return false;
		}
	}

	public static final boolean checkCategory(Context context, String category) {
		if (CommonUtil.isEmpty(category)) {
			new SingleButtonDialog(context, "请选择试题分类").display();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * Validates the password as checkPassword does, then the confirmation the same way, and
	 * compares them last. A mismatch focuses the confirmation field.
	 */
	public static final boolean checkPasswordConfirm(final Context context,
			final EditText passwordField, final EditText confirmField) {
		String password = CommonUtil.getText(passwordField);
		if (ObjectUtil.isEmpty(password)) {
			new SingleButtonDialog(context, "请输入密码").display();
			CommonUtil.focusInput(passwordField);
			passwordField.requestFocus();
			return false;
		}
		if (password.length() < 6) {
			new SingleButtonDialog(context, "密码长度要大于等于6").display();
			CommonUtil.focusInput(passwordField);
			return false;
		}
		String confirmPassword = CommonUtil.getText(confirmField);
		if (ObjectUtil.isEmpty(confirmPassword)) {
			new SingleButtonDialog(context, "请输入确认密码").display();
			CommonUtil.focusInput(confirmField);
			return false;
		}
		if (confirmPassword.length() < 6) {
			new SingleButtonDialog(context, "确认密码长度要大于等于6").display();
			CommonUtil.focusInput(confirmField);
			return false;
		}
		// This is an exact, case-sensitive comparison of the two texts as read.
		if (!password.equals(confirmPassword)) {
			new SingleButtonDialog(context, "密码和确认密码要相同").display();
			CommonUtil.focusInput(confirmField);
			return false;
		}
		return true;
	}
}
