package ru.lanriza.basecambgc32.ui.sections.common;

import ru.lanriza.basecambgc32.protocol.common.IDataSource;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceApplyer;
import ru.lanriza.basecambgc32.protocol.common.IDataSourceListener;

/**
 * One field of the slot a selector source points at, e.g. the SrcCh of
 * TriggerTypes[SelectedTriggerSlot]. Get, set and the commit go to that field of the selected slot.
 * Listeners are told when the selection moves to another slot and when the field of the selected
 * slot changes.
 */
public abstract class SelectedSlotDataSourceAdapter<S> extends DataSourceAdapter<Integer, Integer> {
	private final S[] slots;

	public SelectedSlotDataSourceAdapter(IDataSource<Integer> slotSource, S[] slots, String fieldName) {
		super(slotSource, "." + fieldName);
		this.slots = slots;
	}

	/**
	 * The field this adapter shows, taken from the given slot.
	 */
	protected abstract IDataSource<Integer> getField(S slot);

	private IDataSource<Integer> getSelectedField() {
		return getField(slots[dataSource.get()]);
	}

	@Override
	public Integer get() {
		return getSelectedField().get();
	}

	@Override
	public void set(Integer value) {
		getSelectedField().set(value);
	}

	@Override
	public void addListener(final IDataSourceListener<Integer> listener) {
		super.addListener(listener);
		for (S slot : slots) {
			getField(slot).addListener(new IDataSourceListener<Integer>() {
				@Override
				public void onDataChanged(IDataSource<Integer> source, Integer value) {
					if (source == getSelectedField())
						listener.onDataChanged(SelectedSlotDataSourceAdapter.this, value);
				}
			});
		}
	}

	/**
	 * Commits the selected slot's field, so its parameter block is written.
	 */
	@Override
	public void onEditComplite(IDataSourceApplyer applyer) {
		getSelectedField().onEditComplite(applyer);
	}
}
