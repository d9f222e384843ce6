/*
 * Links a SeekBarEx to an integer source. Each slider value that differs from the stored one is
 * written at once, but committing through the applyer is batched. The first change schedules
 * EditComplite 2000 ms later, and changes within that window only update the source. Once the
 * commit runs, the pending handler is cleared, so the next change starts a new window.
 */
package ru.lanriza.basecambgc32.ui.sections.common;

import android.os.Handler;
import android.view.View;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;
import ru.lanriza.basecambgc32.widget.SeekBarEx;

public class SeekBarExEditController implements IBaseUIControlController, IDataSourceListener<Integer> {
	private int resId;
	private SeekBarEx control;
	private IDataSource<Integer> dataSource;
	private IDataSourceApplyer dataSourceApplyer;
	private Handler postCompleteTask = null;

	public SeekBarExEditController(int resId, IDataSource<Integer> dataSource) {
		this.resId = resId;
		this.dataSource = dataSource;
	}
	
	@Override
	public void initalize(final ControllerInitializeParams params) {
		control = (SeekBarEx)params.view.findViewById(resId);
		dataSourceApplyer = params.dataSourceApplyer;
		dataSource.addListener(this);
		control.setOnValueChangeListener(new SeekBarEx.onValueChangeListener() {
			
			@Override
			public void onChange(View view, int value) {
				// An unchanged value neither writes to the source nor schedules a commit.
				if (dataSource.get() == value) {
					return;
				}
				dataSource.set(value);
				SchedulePostCompleteIfNeed();					
			}
		});
	}
	
	private synchronized void SchedulePostCompleteIfNeed() {
		if (postCompleteTask == null) {
			// A Handler created here posts back to the looper of the calling thread, which must
			// have one.
			postCompleteTask = new Handler();
			postCompleteTask.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					EditComplite();
				}
			}, 2000);
		}
	}
	
	public synchronized void EditComplite() {
		dataSource.onEditComplite(dataSourceApplyer);
		postCompleteTask = null;
	}

	@Override
	public void onDataChanged(IDataSource<Integer> dataSource, Integer value) {
		control.setValue(value);
	}	
}
