package callback;

public interface OnConfirmListener {
    void onConfirmed();
}
