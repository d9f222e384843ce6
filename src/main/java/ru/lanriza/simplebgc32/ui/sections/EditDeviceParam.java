package ru.lanriza.simplebgc32.ui.sections;

/**
 * Интерфейс для записи значений в настройки после ввода их в поле ввода
 */
@SuppressWarnings("ALL")
public interface EditDeviceParam {
    public void setParam(int value);
}
