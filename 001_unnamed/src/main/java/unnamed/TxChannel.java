package unnamed;

public interface TxChannel extends EventSink {
}
