/*
 * Checks the controllers that bind views to DeviceDataSource values: a number field, bit toggles
 * and a list spinner. setUp builds a bare activity with a LinearLayout as its content, plus
 * ControllerInitializeParams whose applyer and input listener log into lists. Tests can then
 * assert which group and name were applied and the order of the editing callbacks. Each test adds
 * views with generated ids, creates a controller for one id and calls initalize with the shared
 * params.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import ru.lanriza.basecambgc32.protocol.common.DeviceDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.ui.sections.IInputNumberListener;
import ru.lanriza.basecambgc32.utils.Dict;
import ru.lanriza.basecambgc32.widget.WellSpinner;

@RunWith(RobolectricTestRunner.class)
public class ControllersTest {
    private Activity activity;
    private LinearLayout root;
    /**
     * Each apply call is recorded as "group reason", for example "100 Speed".
     */
    private final List<String> applied = new ArrayList<>();
    /**
     * Editing callbacks are logged as "start", "changed" and "finish", in the order they arrive.
     */
    private final List<String> editing = new ArrayList<>();
    private ControllerInitializeParams params;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume before views are added.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        root = new LinearLayout(activity);
        activity.setContentView(root);
        IDataSourceApplyer applyer = new IDataSourceApplyer() {
            @Override
            public void apply(int group, String reason) {
                applied.add(group + " " + reason);
            }
        };
        IInputNumberListener inputListener = new IInputNumberListener() {
            @Override
            public void onStartEditing(EditText editText, NumericDataAdapter adapter) {
                editing.add("start");
            }

            @Override
            public void onValueChanged(EditText editText, NumericDataAdapter adapter) {
                editing.add("changed");
            }

            @Override
            public void onFinishEditing() {
                editing.add("finish");
            }
        };
        params = new ControllerInitializeParams(root, activity, applyer, inputListener);
    }

    private <V extends View> V add(V view) {
        // generateViewId gives each added view a distinct id to pass to a controller.
        view.setId(View.generateViewId());
        root.addView(view);
        return view;
    }

    @Test
    public void numberFieldCommitsTheClampedScaledValueWhenItLosesFocus() {
        EditText field = add(new EditText(activity));
        EditText other = add(new EditText(activity));
        // The source starts at 0; the 100 and "Speed" passed here are what the applyer logs on
        // commit.
        DeviceDataSource<Integer> source = new DeviceDataSource<>(0, null, "Speed", 100);
        new NumberEditController(field.getId(), source, new NumericDataAdapter(0, 1000, "0.0", 0.1f)).initalize(params);

        field.requestFocus();
        field.setText("250");
        // Typing alone changes neither the source nor the applied list; the value commits only
        // when focus leaves the field.
        assertEquals(Integer.valueOf(0), source.get());
        assertTrue(applied.isEmpty());

        other.requestFocus();
        // The typed 250 divided by the 0.1 scale gives 2500, which is clamped to the 1000 maximum
        // and shown again as 1000 × 0.1 in the "0.0" format, "100.0".
        assertEquals(Integer.valueOf(1000), source.get());
        assertEquals("100.0", field.getText().toString());
        assertEquals("[100 Speed]", applied.toString());
        assertEquals("start", editing.get(0));
        assertEquals("finish", editing.get(editing.size() - 1));
    }

    @Test
    public void aClearedNumberFieldCommitsTheMinimum() {
        EditText field = add(new EditText(activity));
        EditText other = add(new EditText(activity));
        DeviceDataSource<Integer> source = new DeviceDataSource<>(50, null, "Power", 100);
        // This adapter has the range 10 to 255, with no format or scale given.
        new NumberEditController(field.getId(), source, new NumericDataAdapter(10, 255)).initalize(params);

        field.requestFocus();
        // An empty field commits the minimum, 10, instead of keeping the earlier 50.
        field.setText("");
        other.requestFocus();
        assertEquals(Integer.valueOf(10), source.get());
    }

    @Test
    public void toggleOnABitSetsAndClearsOnlyThatBit() {
        ToggleButton bit0 = add(new ToggleButton(activity));
        ToggleButton bit3 = add(new ToggleButton(activity));
        // 0x51 is binary 1010001, with bit 0 set and bit 3 clear.
        DeviceDataSource<Integer> flags = new DeviceDataSource<>(0x51, null, "Flags", 0);
        // A bit can be bound in two ways: wrap the source in an adapter for bit 0, or pass the
        // source with bit index 3 directly.
        new ToogleEditController(bit0.getId(), new IntegerToBooleanDataSourceAdapter(flags, 0)).initalize(params);
        new ToogleEditController(bit3.getId(), flags, 3).initalize(params);
        assertTrue(bit0.isChecked());
        assertFalse(bit3.isChecked());

        bit3.performClick();
        // Setting bit 3 adds 8, so 0x51 + 0x08 = 0x59; the second click clears it and gives 0x51
        // again.
        assertEquals(Integer.valueOf(0x59), flags.get());
        bit3.performClick();
        assertEquals(Integer.valueOf(0x51), flags.get());
        // Each click logs group 0 with the name Flags.
        assertEquals("[0 Flags, 0 Flags]", applied.toString());

        // Writing 0x50 straight into the source clears bit 0, and the bound toggle follows without
        // any click.
        flags.set(0x50);
        assertFalse(bit0.isChecked());
        assertEquals(Integer.valueOf(0x50), flags.get());
    }

    @Test
    public void listShowsTheSelectedDictAndWritesTheChosenId() {
        WellSpinner spinner = add(new WellSpinner(activity));
        ArrayList<Dict> list = new ArrayList<>();
        list.add(new Dict(0, "None"));
        list.add(new Dict(5, "Five"));
        list.add(new Dict(9, "Nine"));
        DeviceDataSource<Integer> source = new DeviceDataSource<>(5, null, "Mode", 200);
        new ListEditController(spinner.getId(), list, source).initalize(params);
        // The spinner shows the name of the Dict whose id equals the value 5, not the entry at
        // list index 5.
        assertEquals("Five", spinner.getText().toString());

        spinner.performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        // List item 2 is Nine, so its id 9 is written to the source.
        shadowOf(dialog.getListView()).performItemClick(2);
        assertEquals(Integer.valueOf(9), source.get());
        assertEquals("Nine", spinner.getText().toString());
        assertEquals("[200 Mode]", applied.toString());

        // An outside write of 0 updates the label to the matching entry.
        source.set(0);
        assertEquals("None", spinner.getText().toString());
    }
}
