package de.evlaro.weberknecht;

/**
 * WebSocket event handler.
 * 
 */
public interface WebSocketEventHandler
{
    /**
     * Called when web socket is opened.
     */
    public abstract void onOpen();

    /**
     * Called when web socket is closed.
     */
    public abstract void onClose();

    /**
     * Called when message was received from server.
     * 
     * @param message
     *            The received message
     */
    public abstract void onMessage(byte[] message, WebSocketReceiver.MessageType type);

    public abstract void onFail(int param);

    public abstract void onRedirect(String location);

}
