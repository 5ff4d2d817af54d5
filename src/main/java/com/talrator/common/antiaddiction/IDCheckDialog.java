package com.talrator.common.antiaddiction;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * The real-name form: name and 18-character ID number. A missing field or an invalid number is
 * refused with a message and the form stays open; otherwise the name and the age the number gives
 * are stored, and the callback is told.
 */
public class IDCheckDialog extends Dialog {
    private static final int[] WEIGHTS = {7, 9, 10, 5, 8, 4, 2, 1, 6, 3, 7, 9, 10, 5, 8, 4, 2};
    private static final String CHECK_CHARS = "10X98765432";

    private final IDCheckDialogCallback callback;
    private EditText nameField;
    private EditText idField;
    private TextView errorText;

    public IDCheckDialog(Activity activity, IDCheckDialogCallback callback) {
        super(activity);
        this.callback = callback;
        setCancelable(false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setTitle("实名认证");
        LinearLayout layout = new LinearLayout(getContext());
        layout.setOrientation(LinearLayout.VERTICAL);
        layout.setPadding(32, 32, 32, 32);
        TextView explanation = new TextView(getContext());
        explanation.setText("根据国家规定，游戏用户需进行实名认证");
        layout.addView(explanation);
        nameField = new EditText(getContext());
        nameField.setHint("姓名");
        layout.addView(nameField);
        idField = new EditText(getContext());
        idField.setHint("身份证号码");
        idField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_CAP_CHARACTERS);
        layout.addView(idField);
        errorText = new TextView(getContext());
        errorText.setTextColor(Color.RED);
        layout.addView(errorText);
        Button submit = new Button(getContext());
        submit.setText("提交");
        submit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
        layout.addView(submit);
        setContentView(layout);
    }

    private void submit() {
        String name = nameField.getText().toString().trim();
        String idNumber = idField.getText().toString().trim().toUpperCase(Locale.ROOT);
        if (name.isEmpty() || idNumber.isEmpty()) {
            errorText.setText("请填写姓名和身份证号码");
            return;
        }
        int age = ageOf(idNumber, Calendar.getInstance());
        if (age < 0) {
            errorText.setText("身份证号码无效，请重新输入");
            return;
        }
        new VerificationStorageManager(getContext()).setVerified(name, age);
        dismiss();
        callback.onCheckCompleted();
    }

    /**
     * The age on the given day of the holder of an 18-character ID number, or -1 when the number
     * is malformed: wrong form or length, a birth date that does not exist or is still to come,
     * or a wrong check character.
     */
    static int ageOf(String idNumber, Calendar today) {
        if (!idNumber.matches("\\d{17}[\\dX]")) {
            return -1;
        }
        int sum = 0;
        for (int i = 0; i < 17; i++) {
            sum += (idNumber.charAt(i) - '0') * WEIGHTS[i];
        }
        if (CHECK_CHARS.charAt(sum % 11) != idNumber.charAt(17)) {
            return -1;
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd", Locale.ROOT);
        format.setLenient(false);
        Date birthDate;
        try {
            birthDate = format.parse(idNumber.substring(6, 14));
        } catch (ParseException e) {
            return -1;
        }
        Calendar birth = Calendar.getInstance();
        birth.setTime(birthDate);
        if (birth.after(today)) {
            return -1;
        }
        int age = today.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
        int monthsApart = today.get(Calendar.MONTH) - birth.get(Calendar.MONTH);
        if (monthsApart < 0 || (monthsApart == 0 && today.get(Calendar.DAY_OF_MONTH) < birth.get(Calendar.DAY_OF_MONTH))) {
            age--;
        }
        return age;
    }
}
