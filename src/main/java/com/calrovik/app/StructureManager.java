/*
 * Downloads the structure file through BinaryDownloader, parses it with StructureParser and
 * reports the result to the most recently registered StructureReceiver. The single shared instance
 * is created on first use. loadingStructure keeps a second request from queuing another job while
 * one is in flight; such a request only swaps the receiver.
 */
package com.calrovik.app;

public class StructureManager implements BinaryDownloader.BinaryDownloaderEventListener{
    private static StructureManager instance;
    private StructureReceiver structureReceiver;
    private boolean loadingStructure = false;
    
    private StructureManager(){}
    
    public static StructureManager getManager(){
        if(instance == null){
            instance = new StructureManager();
        }
        return instance;
    }
    
    public void requestStructure(StructureReceiver receiver){
        // The receiver is replaced even while a load is underway, so only the latest caller hears
        // the outcome.
        structureReceiver = receiver;
        if(!loadingStructure){
            loadingStructure = true;
            BinaryDownloader.getDownloader().addJob(this, "LoxAPP2.xml");
        } else {
        	LoxLog.w(this, "already loading structure");
        }
    }
    
    /**
     * Only clears local state. If data still arrives later, it is parsed but nobody is notified,
     * because the receiver is null.
     */
    public void abortDownload(){
        loadingStructure = false;
        structureReceiver = null;
    }
    
    @Override
    public void onDownloaderFinish(boolean success) {}
    
    @Override
    public void onBinaryDownloaded(byte[] binaryData, String url) {
        parseBinary(binaryData);
    }
	
    private void parseBinary(byte[] data) {
        // Cleared before parsing, so a receiver may issue a new request from inside its callback.
        loadingStructure = false;
        // new String(byte[]) decodes with the platform's default charset.
        StructureParser parser = new StructureParser(new String(data));
        parser.parse();
        if(parser.structureIsCorrect()){
            Structure structure = parser.getRootStructure();
            if(structureReceiver != null){
                structureReceiver.onStructureReceive(structure, parser.getImages());
            }
        } else {
            LoxLog.e(this,"Failed to acquire the current structure.");
            if(structureReceiver != null){
                structureReceiver.onStructureDownloadFail();
            }
        }
    }
}
