/*
 * Opens an IDCheckDialog on a plain activity, fills its two text fields, clicks its first button,
 * and checks what VerificationStorageManager then reports and how often the completion callback
 * ran. The view tree is collected once when the dialog opens, and fields, button and message are
 * found by their position in that list.
 */
package com.talrator.common.antiaddiction;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.talrator.AppTest;

import java.time.LocalDate;
import java.time.Period;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class IDCheckDialogTest extends AppTest {
    private final List<View> views = new ArrayList<>();
    private int callbacks;
    private IDCheckDialog dialog;
    private Activity activity;

    private void open() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        dialog = new IDCheckDialog(activity, new IDCheckDialogCallback() {
            @Override
            public void onCheckCompleted() {
                callbacks++;
            }
        });
        dialog.show();
        collect(dialog.getWindow().getDecorView());
    }

    private void collect(View view) {
        views.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private <T extends View> List<T> all(Class<T> type) {
        List<T> found = new ArrayList<>();
        for (View view : views) {
            if (type.isInstance(view)) {
                found.add(type.cast(view));
            }
        }
        return found;
    }

    /** Fills the form, submits it and returns the message it shows. */
    private String submit(String name, String idNumber) {
        all(EditText.class).get(0).setText(name);
        all(EditText.class).get(1).setText(idNumber);
        all(Button.class).get(0).performClick();
        // EditText and Button are TextViews too, so this takes the second-to-last of every text
        // view in tree order; a change to the dialog's layout moves it.
        TextView error = all(TextView.class).get(all(TextView.class).size() - 2);
        return error.getText().toString();
    }

    @Test
    public void aValidNumberStoresNameAndAgeAndCallsBack() {
        open();
        submit("张三", "11010519491231002x");
        VerificationStorageManager storage = new VerificationStorageManager(activity);
        assertTrue(storage.isVerified());
        assertEquals("张三", storage.getName());
        // The expected age is whole years since the birth date in characters 7 to 14, so a
        // birthday not yet reached this year counts one fewer; the lowercase x at the end is
        // accepted.
        assertEquals(Period.between(LocalDate.of(1949, 12, 31), LocalDate.now()).getYears(), storage.getAge());
        assertEquals(1, callbacks);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void emptyFieldsAndMalformedNumbersAreRefused() {
        open();
        // Each row must be refused: an empty name, an empty number, 17 characters, the accepted
        // number below with another last character, a 30 February birth date and one in 2099.
        String[][] refused = {
                {"", "110105201006011231"},
                {"李四", ""},
                {"李四", "11010520100601123"},
                {"李四", "110105201006011230"},
                {"李四", "110105199002301231"},
                {"李四", "110105209912311232"},
        };
        for (String[] entry : refused) {
            // A non-empty message counts as a refusal; the number labels the failed assertion.
            assertFalse(entry[1], submit(entry[0], entry[1]).isEmpty());
        }
        assertEquals(0, callbacks);
        assertTrue(dialog.isShowing());
        assertFalse(new VerificationStorageManager(activity).isVerified());

        submit("李四", "110105201006011231");
        // The same dialog still accepts a valid number after six refusals.
        assertEquals(Period.between(LocalDate.of(2010, 6, 1), LocalDate.now()).getYears(), new VerificationStorageManager(activity).getAge());
    }
}
