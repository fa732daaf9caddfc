package trial.utils;

import javax.microedition.rms.RecordStore;

/**
 * Saved settings in one record of an RMS record store: sound on, max level and current level,
 * a byte each. Every setter writes the record at once.
 */
public class SaveData
{
	private RecordStore store;
	private byte[] data;
	
	public SaveData()
	{
		//defaults while nothing is saved: sound on, max level 1, current level 1
		data = new byte[] {1, 1, 1};
		
		try {
			store = RecordStore.openRecordStore ("settings", true);
			
			if (store.getNumRecords() > 0) {
				data = store.getRecord (1);
			}
		}catch (Exception e) {
			System.out.println("error loading settings "+e.toString());
		}
	}
	
	public boolean getSoundOn()
	{
		return data[0] != 0;
	}
	
	public byte getMaxLevel()
	{
		return data[1];
	}
	
	public byte getCurrentLevel()
	{
		return data[2];
	}
	
	public void setSoundOn(boolean soundOn)
	{
		data[0] = (byte)(soundOn ? 1 : 0);
		save();
	}
	
	public void setMaxLevel(byte maxLevel)
	{
		data[1] = maxLevel;
		save();
	}
	
	public void setCurrentLevel(byte currentLevel)
	{
		data[2] = currentLevel;
		save();
	}
	
	private void save()
	{
		try {
			// The first record added to a new store gets ID 1.
			if (store.getNumRecords() > 0) {
				store.setRecord (1, data, 0, data.length);
			}else{
				store.addRecord (data, 0, data.length);
			}
		}catch (Exception e) {
			System.out.println("error saving settings "+e.toString());
		}
	}
	
	public void close()
	{
		try {
			store.closeRecordStore();
		}catch (Exception e) {
		}
		
		store = null;
	}
}
