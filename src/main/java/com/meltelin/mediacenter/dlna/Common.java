/*
 * Static helpers shared by the DLNA code. getItemType classifies a media URL by its file extension
 * using three regexes; when none matches, it opens the URL and sniffs the first bytes through
 * getUrlInputStream, detectItemType and arrayCmp. Other helpers convert between milliseconds and
 * "HH:MM:SS", and pick the first usable IPv4 or hardware address. UUIDVerionOneGenerator builds a
 * time-based UUID string whose node part comes from getHardwareAddress. The rest download a URL
 * directly or through DownloadManager, read an asset as a string, or copy an asset into app
 * storage.
 */
package com.meltelin.mediacenter.dlna;

import android.app.DownloadManager;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.URL;
import java.util.Enumeration;
import java.util.Random;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Common {
    public static final boolean debug = false;
    public static final String ACTION_BIND_DMP_SERVICE = "com.meltelin.action.BIND_DMP_SERVICE";
    public static final String ACTION_SEARCH_DEVICES = "com.meltelin.dlna.ACTION_SEARCH_DEVICES";
    public static final String ACTION_START_RENDERER_SERVICE = "com.meltelin.dlna.ACTION_START_RENDERER_SERVICE";
    public static final String ACTION_START_LISTENING = "com.meltelin.dlna.ACTION_START_LISTENING";
    public static final String ACTION_START_DLNA_PLAYER = "com.meltelin.action.START_DLNA_PLAYER";
    public static final String BROADCAST_DEVICE_FOUND = "com.meltelin.dlna.BROADCAST_NEWDEVICE_FOUND";
    public static final String BROADCAST_DEVICE_REMOVE = "com.meltelin.dlna.BROADCAST_DEVICE_REMOVE";

    public static final int ITEM_TYPE_IMAGE    = 0x03;
    public static final int ITEM_TYPE_MUSIC_PCM = 0x12;
    public static final int ITEM_TYPE_MUSIC = 0x02;
    public static final int ITEM_TYPE_VIDEO = 0x01;
    public static final int ITEM_TYPE_UNKNOWN  = 0x00;

    public static final int SECOND = 1000;
    public static final int MINUTE = 60000;
    public static final int HOUR   = 3600000;

    public static final byte[] JPEG_HEADER = new byte[]{(byte)'J',(byte)'F',(byte)'I',(byte)'F',(byte)0};
    public static final byte[] PNG_HEADER = new byte[]{(byte) 0x89,(byte)0x50,(byte)0x4E,(byte)0x47,(byte)0x0D,(byte)0x0A,(byte)0x1A,(byte)0x0A};
    public static final byte[] BMP_HEADER = new byte[]{(byte)0x42,(byte)0x4D};

    /**
     * Regex prefix: an http, https or file scheme, then two or three slashes, a host without slash
     * or colon, an optional numeric port, and a path up to a dot. The extension list is spliced in
     * after it.
     */
    private static final String HTTP_REGEX_BE = "^(https?|file):///?[^/:]+(?::\\d+)?/.*?\\.(?:";
    /**
     * The negative lookahead lets the extension be followed only by the end of the string or '?'.
     * So "b.mp3?x=1" matches, but "b.mp3x" does not.
     */
    private static final String HTTP_REGEX_AE = ")(?![^\\?])\\??.*";

    public static int getItemType(String contentURL){
        int    type = ITEM_TYPE_UNKNOWN;

		//check uri is jpg,jpeg,png,bmp
		Pattern tmp;
		Matcher m;
		
		tmp = Pattern.compile(HTTP_REGEX_BE+"jpe?g|png|bmp"+HTTP_REGEX_AE,Pattern.CASE_INSENSITIVE);
		m = tmp.matcher(contentURL);
		if(m.matches())
			return ITEM_TYPE_IMAGE;
		
		//check uri is mp3,wma
		tmp = Pattern.compile(HTTP_REGEX_BE+"mp3|wma"+HTTP_REGEX_AE,Pattern.CASE_INSENSITIVE);
		m = tmp.matcher(contentURL);
		if(m.matches())
			return ITEM_TYPE_MUSIC;
		
		//check uri is video
		tmp = Pattern.compile(HTTP_REGEX_BE+"3g(?:2|p(p2?)?)|3d[vm]|a(?:vi|sf)|dat|divx|(?:m2)?ts|m[4ko]v|m4[pb]|mp(?:4|e?g)|rm(?:vb)?|ram|f[l4]v|webm|wmv|tp|p(?:sr|mp)|vob|m3u8"+HTTP_REGEX_AE,Pattern.CASE_INSENSITIVE);
		m = tmp.matcher(contentURL);
		if(m.matches())
			return ITEM_TYPE_VIDEO;
		
		if(type == ITEM_TYPE_UNKNOWN){
			InputStream in = getUrlInputStream(contentURL);
			type = detectItemType(in);
			
			try{
				in.close();
			}
			catch (Exception e) {}
		}

        return type;
    }

    /**
     * Reads one chunk of up to 16 bytes and matches it against image signatures. A null stream or
     * a read error yields ITEM_TYPE_UNKNOWN. The stream is left open for the caller.
     */
    public static int detectItemType(InputStream in){
        byte[] buffer = new byte[16];
        int type = ITEM_TYPE_UNKNOWN;
        
        if(in != null){
        	try{
        		in.read(buffer);
        	
        		// The JPEG marker is checked at buffer offset 6, while PNG and BMP are checked
        		// from offset 0; 6 plus 5 bytes stays inside the 16-byte buffer.
        		if(arrayCmp(buffer,JPEG_HEADER,6,0,JPEG_HEADER.length)){
        			type = ITEM_TYPE_IMAGE;
        		}
        		else if (arrayCmp(buffer,PNG_HEADER,0,0,PNG_HEADER.length)){
        			type = ITEM_TYPE_IMAGE;
        		}
        		else if (arrayCmp(buffer,BMP_HEADER,0,0,BMP_HEADER.length)){
        			type = ITEM_TYPE_IMAGE;
        		}
        	}catch(Exception e){
        		e.printStackTrace();
        	}
        }

        return type;
    }

    /**
     * Compares len bytes of src from startA with dst from startB. Callers must keep both ranges
     * inside the arrays.
     */
    private static boolean arrayCmp(byte[] src, byte[] dst, int startA, int startB, int len){
        for (int i = 0, a = startA, b = startB; i < len; i++,a++,b++) {
            if(src[a] != dst[b])
                return false;
        }
        return true;
    }

    /**
     * Sizes the buffer from available() and decodes with the platform default charset. Returns
     * null if the asset cannot be opened, but "" if a later read or close fails, because content
     * is set to "" first.
     */
    public static final String openAssetForString(Context ctx,String filename){
        AssetManager am = ctx.getAssets();
        String content = null;
        try {
            InputStream isd = am.open(filename);
            content = new String();
            int len = isd.available();
            byte[] buf = new byte[len];
            isd.read(buf);
            isd.close();
            content = new String(buf);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return content;
    }

    /**
     * Hours do not wrap at 24. E.g. 3723500 ms gives sec 3723 % 60 = 3, min 62 % 60 = 2 and hour
     * 1, so "01:02:03"; the 500 ms are dropped.
     */
    public static String millisToHms(long millis){
        int sec = (int) (millis/SECOND %60);
        int min = (int) (millis/MINUTE %60);
        int hour= (int) (millis/HOUR);

        return String.format("%02d:%02d:%02d",hour,min,sec);
    }

    /**
     * Null or empty input gives 0. Otherwise exactly three colon-separated fields are required,
     * and any unparsable field raises IllegalArgumentException. Fractional seconds are truncated:
     * "01:02:03.5" gives 3600000 + 120000 + 3000 = 3723000.
     */
    public static int HmsToMillis(String rel_time_position) throws IllegalArgumentException {
        int result = 0;
        if(rel_time_position != null && !"".equals(rel_time_position)){
            String[] times = rel_time_position.split(":");

            if(times == null || times.length != 3)
                throw new IllegalArgumentException();

            int hour = 0;
            int min = 0;
            int sec = 0;

            try{
                hour = Integer.parseInt(times[0]);
            }catch(NumberFormatException e){
                throw new IllegalArgumentException();
            }

            try{
                min =  Integer.parseInt(times[1]);
            }catch(NumberFormatException e){
                throw new IllegalArgumentException();
            }

            try{
                sec = (int) Float.parseFloat(times[2]);
            }catch(NumberFormatException e){
                throw new IllegalArgumentException();
            }

            result = hour * HOUR + min * MINUTE + sec * SECOND;
        }
        return result;
    }

    /**
     * Walks interfaces in enumeration order and returns the first IPv4 address of any interface
     * that is up, not loopback and not virtual. IPv6 addresses are skipped. Returns null when
     * nothing qualifies or enumeration throws.
     */
    public static InetAddress getLocalHostAddress(){
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();

            while(nis.hasMoreElements()){
                NetworkInterface ni = nis.nextElement();
                Log.v(DlnaService.TAG,"interface name : " + ni.getName());
                if(!ni.isLoopback() && !ni.isVirtual() && ni.isUp()){
                    Enumeration<InetAddress> ias = ni.getInetAddresses();
                    while(ias.hasMoreElements()){
                        InetAddress ia = ias.nextElement();
                        Log.v(DlnaService.TAG,"ip addr : " + ia.getHostAddress());

                        if(ia instanceof Inet6Address)
                            continue;
                        return ia;
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Unlike getLocalHostAddress, this does not require the interface to be up. Returns null when
     * no interface qualifies or on error.
     */
    public static byte[] getHardwareAddress(){
        try {
            Enumeration<NetworkInterface> nis = NetworkInterface.getNetworkInterfaces();

            while(nis.hasMoreElements()){
                NetworkInterface ni = nis.nextElement();
                Log.v(DlnaService.TAG,"interface name : " + ni.getName());
                if(!ni.isLoopback() && !ni.isVirtual() && ni.getHardwareAddress() != null){
                    return ni.getHardwareAddress();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Builds the UUID from three parts: the current time as 100-ns intervals since the Gregorian
     * epoch, a random 14-bit clock sequence, and a 6-byte node from the hardware address or,
     * failing that, a random long.
     */
    public static class UUIDVerionOneGenerator{
    	public static final short BYTES_IN_SHORT = 2;
    	/**
    	 * Offsets and lengths of time_low, time_mid and time_hi within the 16-byte raw UUID.
    	 */
    	public static final int TIME_LOW_START_POS = 0;
    	public static final int TIME_MID_START_POS = 4;
    	public static final int TIME_HI_START_POS  = 6;
    	public static final int TIME_LOW_BYTE_LEN = 4;
    	public static final int TIME_MID_BYTE_LEN = 2;
    	public static final int TIME_HI_BYTE_LEN  = 2;
    	private static final int CLOCK_HI_VARIANT_BYTE8 = 8 ;
    	private static final int CLOCK_LOW_BYTE9        = 9 ;
    	private static final int NODE_ID_BYTE10         = 10;
    	private static final int NODE_ID_BYTE_LENGTH    = 6 ;
    	
    	/** Time gap from year 1582 to year 1970, in milliseconds */
    	public static final long GREGORIAN_CHANGE_OFFSET = 12219292800000L;

    	/**
    	 * Offsets of the same fields inside the 8-byte big-endian timestamp from toBytes: the low
    	 * 4 bytes start at 4, the middle 2 at 2, and the high 2 at 0.
    	 */
    	public static final int TIME_LOW_TS_POS = 4;
    	public static final int TIME_MID_TS_POS = 2;
    	public static final int TIME_HI_TS_POS  = 0;
    	
    	/** It appears that UUID's use 100-nanoseconds intervals. */
    	public static final long INTERVALS_PER_MILLI = 10000L;
    	
    	public static final char[] DIGITS =
    		{'0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd',
    	'e', 'f' };
    	
    	/**
    	 * Each insert shifts later text by one character, so dashes at 8, 13, 18 and 23 give the
    	 * 8-4-4-4-12 grouping of 36 characters.
    	 */
    	public static int FORMAT_POSITION1 = 8;
    	
    	public static int FORMAT_POSITION2 = 13;
    	public static int FORMAT_POSITION3 = 18;
    	public static int FORMAT_POSITION4 = 23;
    	
    	/**
    	 * 16 raw bytes give 32 hex digits; the formatted form adds 4 dashes for 36.
    	 */
    	public static int UUID_UNFORMATTED_LENGTH =  2 * (TIME_LOW_BYTE_LEN + TIME_MID_BYTE_LEN + TIME_HI_BYTE_LEN + 2 + NODE_ID_BYTE_LENGTH);
    	public static int UUID_FORMATTED_LENGTH = UUID_UNFORMATTED_LENGTH + 4;
    	public static int UUID_BYTE_LENGTH = TIME_LOW_BYTE_LEN + TIME_MID_BYTE_LEN + TIME_HI_BYTE_LEN + 2 + NODE_ID_BYTE_LENGTH;
    	

        /**
         * Masking with 0xF0 before the unsigned shift keeps negative bytes in the range 0..15;
         * e.g. (byte)0xAB gives "ab".
         */
        public static char[] encodeHex(byte[] data) {

            int l = data.length;

            char[] out = new char[l << 1];

            // two characters form the hex value.
            for (int i = 0, j = 0; i < l; i++) {
                out[j++] = DIGITS[(0xF0 & data[i]) >>> 4];
                out[j++] = DIGITS[0x0F & data[i]];
            }

            return out;
        }
        
        public static byte[] toBytes(long n){
            return toBytes(n, new byte[8]);
        }

        /**
         * Stores n big-endian, with the most significant byte in b[0]. b must hold at least 8
         * bytes.
         */
        public static byte[] toBytes(long n, byte[] b) {
            b[7] = (byte) (n);
            n >>>= 8;
            b[6] = (byte) (n);
            n >>>= 8;
            b[5] = (byte) (n);
            n >>>= 8;
            b[4] = (byte) (n);
            n >>>= 8;
            b[3] = (byte) (n);
            n >>>= 8;
            b[2] = (byte) (n);
            n >>>= 8;
            b[1] = (byte) (n);
            n >>>= 8;
            b[0] = (byte) (n);

            return b;
        }

        public static short toShort(byte[] b) {

            return (short) ((0xff & b[1]) + ((0xff & b[0]) << 8));
        }
        
        public static short newClockSequence() {

            // The 2 most significant bits of byte 8 hold the variant,
            // which leaves a 14 bit (0-16383) value for randomly generated clock sequences
            Random rand = new Random();
            byte[] clockSequenceBytes = new byte[BYTES_IN_SHORT];
            rand.nextBytes(clockSequenceBytes);
            short clockSequenceShort = toShort(clockSequenceBytes);
            return (short) (clockSequenceShort & (short) 0x3FFF);
        }
        
        public static String genarate(){
            byte[] rawUUID = new byte[UUID_BYTE_LENGTH];

            // E.g. clockSq 0x1234 ends as byte 8 = 0x12 | 0x80 = 0x92 and byte 9 = 0x34.
            short clockSq = newClockSequence();

            // this is a 1582 epoch 100 nanosecond intervals value
            long time = (System.currentTimeMillis() + GREGORIAN_CHANGE_OFFSET) * INTERVALS_PER_MILLI;

            byte[] timeBytes = toBytes(time);

            System.arraycopy(timeBytes, TIME_LOW_TS_POS, rawUUID, 0, TIME_LOW_BYTE_LEN);
            System.arraycopy(timeBytes, TIME_MID_TS_POS, rawUUID, TIME_MID_START_POS, TIME_MID_BYTE_LEN);
            System.arraycopy(timeBytes, TIME_HI_TS_POS, rawUUID, TIME_HI_START_POS, TIME_HI_BYTE_LEN);
            
            byte[] identify = getHardwareAddress();
            if(identify == null || identify.length < 6){
            	identify = toBytes(new Random().nextLong());
            }
            
            // Only the first six bytes of the node source are copied, so the random fallback uses
            // six of its eight bytes.
            System.arraycopy(identify, 0, rawUUID, NODE_ID_BYTE10, NODE_ID_BYTE_LENGTH);

            // version 1 in the 4 most significant bits of octet 6
            rawUUID[6] |= 0x10;

            // octet 8 holds the high 6 bits of the 14 bit clock sequence
            rawUUID[8] = (byte) ((clockSq & (short) 0x3F00) >>> 8);

            // variant bits in the most significant bits of octet 8
            rawUUID[8] |= (byte) 0x80;

            // octet 9 Least significant
            rawUUID[9] = (byte) (clockSq & (short) 0xFF);

            // get the hex rep of the uuid
            StringBuffer buf = new StringBuffer(
                    new String(encodeHex(rawUUID)));
            while (buf.length() != UUID_UNFORMATTED_LENGTH)
                buf.insert(0, "0");

            buf.ensureCapacity(UUID_FORMATTED_LENGTH);
            buf.insert(FORMAT_POSITION1, '-');
            buf.insert(FORMAT_POSITION2, '-');
            buf.insert(FORMAT_POSITION3, '-');
            buf.insert(FORMAT_POSITION4, '-');

            return buf.toString();
        }
    }
    
    interface onBitmapLoadListener{
        public void onBitmapLoadFinish(Bitmap bmp);
    }

    /**
     * Fetches httpUri in 512 KiB chunks, with a 5-second read timeout, replacing any existing
     * destination file. Returns true only when the byte count equals the server's Content-Length.
     * On any exception it closes the streams and returns false, which can leave a partial file
     * behind.
     */
    public static boolean downloadSync(String destinationFileName, String httpUri){
        InputStream in = null;
        BufferedOutputStream bos = null;
        try{
            URL url = new URL(httpUri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            conn.setReadTimeout(5000);
            in = conn.getInputStream();
            BufferedInputStream bis = new BufferedInputStream(in);
            
            long totalLength = conn.getContentLength();
            long length = 0;
            
            
            
            if(in == null)
                throw new RuntimeException("stream is null");
            File file = new File(destinationFileName);

            if(file.exists()){
                file.delete();
                file.createNewFile();
            }
            else{
                file.createNewFile();
            }

            bos = new BufferedOutputStream(new FileOutputStream(file));
            byte[] buffer = new byte[512 * 1024];

            while (true) {

                int nNumRead = bis.read(buffer);
                length += nNumRead;
                if (nNumRead <= 0) {
                    break;
                }

                bos.write(buffer, 0, nNumRead);
            }

            bis.close();
            in.close();
            bos.close();

            // length also counts the final -1 from the end of the stream
            return totalLength == length + 1;
        }
        catch(Exception e){
            e.printStackTrace();
            try {
                if (in != null) in.close();
                if (bos != null) bos.close();
            } catch (IOException ignored) {
            }
            return false;
        }
    }

    /**
     * Queues the URI with the system DownloadManager into the public Downloads directory. It
     * returns true as soon as the request is queued, before the transfer runs, and false only if
     * parsing throws.
     */
    public static boolean downloadAsync(Context context, String destinationFileName, String httpUri){
        Uri uri = null;
        try{
            uri = Uri.parse(httpUri);
        }catch(Exception e){
            return false;
        }

        DownloadManager.Request request = new DownloadManager.Request(uri);

        DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);

        request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS,destinationFileName);
        request.setVisibleInDownloadsUi(true);
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);

        downloadManager.enqueue(request);

        return true;
    }

    /**
     * Returns the response body stream, or null on any failure. The caller owns the stream and
     * must close it.
     */
    public static InputStream getUrlInputStream(String httpUri){
        InputStream in = null;
        try{
            URL url = new URL(httpUri);
            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
            in = conn.getInputStream();
        }catch(Exception e){
            e.printStackTrace();
        }

        return in;
    }

    /**
     * Overwrites any existing copy in the private files directory. Only the last path segment of
     * filename names the target, via f.getName(). I/O errors are printed and otherwise ignored.
     */
    public static void copyAssetToData(Context context,String filename){

        String sourcefilename = context.getFilesDir().getAbsolutePath() + "/" + filename;

        File f = new File(sourcefilename);
        InputStream isd;
        try {
            isd = context.getAssets().open(filename);
            FileOutputStream fos = context.openFileOutput(f.getName(), Context.MODE_PRIVATE);

            while (isd.available() > 0) {
                byte[] b = new byte[1024];

                int bytesread = isd.read(b);
                fos.write(b, 0, bytesread);
            }

            fos.close();
            isd.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
