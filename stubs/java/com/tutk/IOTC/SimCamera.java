/*
 * Stand-in (not the project's code): a simulated IP camera behind the AVAPIs stand-in, one per
 * camera UID of the stubs device list (SimDevices, types 4, 41, 44, 45). Its state lives for the
 * process: password, Wi-Fi, record mode, motion sensitivity, guard flags, time zone and clock, SD
 * card, stream quality, environment/video mode, brightness/contrast, presets, light and PIR values,
 * and an event list. Every IO-control request is answered from that state, so a change reads back
 * changed. Video is H.264 (jcodec's encoder, one stream per client, an IDR frame with SPS/PPS
 * first, after START, on a new size and every KEY_INTERVAL frames, P frames between) of pictures
 * drawn at run time (SimPicture); audio is PCM 16-bit 8 kHz mono.
 *
 * Type numbers: as in AVIOCTRLDEFs (CAM-CORE); the ones the code writes as literals are literals
 * here too. Byte layouts (all ints 4 bytes little endian, STimeDay = 8 bytes: short year, month 1-12, day,
 * wday 0-6, hour, minute, second, in GMT). Requests as read here (the AVIOCTRLDEFs builders lay
 * them out this way):
 *   AVStream / GetMotionDetect / GetGuard / GetVideoMode / GetContrast / CruiseStop /
 *   GetStreamCtrl / GetEnvironment / GetRecord:  int channel @0 (8 bytes)
 *   DeviceInfo / GetSupportStream / GetAudioOutFormat / ListWifiAp / TimeZone(get): content ignored
 *   SetStreamCtrl / SetEnvironment / SetVideoMode / SetBright / SetContrast / CruiseStart:
 *                                   int channel @0, byte value @4
 *   SetRecord:                      int channel @0, int recordType @4
 *   SetMotionDetect:                int channel @0, int sensitivity @4
 *   SetGuard:                       int channel @0, bytes main/gsens/preset/mail @4..7, int ftp @8
 *   SetPreset / GetPreset:          int channel @0, int presetIndex @4
 *   SetPasswd:                      old[32] @0, new[32] @32 (zero padded)
 *   SetWifi:                        ssid[32] @0, password[32] @32, mode @64, enctype @65 (76 bytes)
 *   FormatExtStorage:               int storage @0
 *   ListEvent:                      int channel @0, STimeDay start @4, STimeDay end @12,
 *                                   byte event @20 (0 = all), byte status @21 (24 bytes)
 *   SetTimeZone:                    same 268-byte layout as the GET reply below
 *   RecordPlayControl:              int channel @0, int command @4, int param @8, STimeDay @12
 *                                   (commands: 0x10 start, 0x00 pause/resume, 0x01 stop)
 *   SpeakerStart / SpeakerStop:     int channel @0 (the AV channel the phone serves talk on)
 *   vendor SET 0x50xx:              int value @0 (then 4 zero bytes); vendor GET: ignored
 *   0x5031 set device time:         int epoch seconds @0, float time-zone hours @4
 * Replies (type and layout):
 *   DEVINFO_RESP      model[16], vendor[16], int version @32, int channel @36, int totalMB @40
 *                     (-1 = SD card not formatted), int freeMB @44 (48 bytes)
 *   0x0321/0x0325/0x0311/0x0361/0x0371/0x0605/0x0609/0x0441/0x3B1-like SET replies: int result @0 (0 = ok), 4 zero bytes
 *   0x0323            int channel, byte quality @4        0x0327  int channel, int sensitivity @4
 *   0x0313            int channel, int recordType @4      0x0329  int count, count x {short index, short channel}
 *   0x032B            int channel, int codec @4 (0x8C PCM 16 bit), int sampleRate @8 (8000 Hz),
 *                     int channels @12 (1)
 *   0x0333            int result @0 (0 = ok, -1 = old password wrong)
 *   LISTWIFIAP_RESP   int count, count x 36 {ssid[32], mode, enctype, signal, status (1 = in use)}
 *   SETWIFI_RESP      int result @0
 *   LISTEVENT_RESP    int channel, int total @4, byte index @8, byte endflag @9, byte count @10,
 *                     byte 0, then count x 12 {STimeDay, byte event, byte status, 2 zero}
 *   0x031B            int command @0, int result @4 (for start: the playback AV channel, < 0 = none);
 *                     command 7 (end) is sent when a playback has run to its end
 *   0x0363/0x0373/0x0603/0x0607  int channel, byte value @4
 *   FORMATEXTSTORAGE_RESP  int storage, byte result @4 (0 = ok)
 *   GET_TIMEZONE_RESP int cbSize (268), int gmtDiff minutes @4, int isSupport @8 (1), name[256] @12
 *   0x0421            int channel, bytes main/gsens/preset/mail @4..7, int ftp @8
 *   0x0443            int result @0, int presetIndex @4
 *   EVENT_REPORT      STimeDay @0, 4 zero, int channel @12, int event @16, 4 zero (24 bytes)
 *   vendor replies    int value @0, 4 zero bytes (0x5036: the class code: 1 = light camera (41),
 *                     44, 45; 0 = plain camera)
 */
package com.tutk.IOTC;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

import org.jcodec.codecs.h264.H264Encoder;

final class SimCamera {

    // IO-control types whose numbers are written in the code as literals.
    static final int START = 0x01FF, STOP = 0x02FF, AUDIOSTART = 0x0300, AUDIOSTOP = 0x0301;
    static final int SPEAKERSTART = 0x0350, SPEAKERSTOP = 0x0351;
    static final int SETRECORD_REQ = 0x0310, SETRECORD_RESP = 0x0311, GETRECORD_REQ = 0x0312, GETRECORD_RESP = 0x0313;
    static final int RECORD_PLAYCONTROL = 0x031A, RECORD_PLAYCONTROL_RESP = 0x031B;
    static final int SETSTREAMCTRL_REQ = 0x0320, SETSTREAMCTRL_RESP = 0x0321, GETSTREAMCTRL_REQ = 0x0322, GETSTREAMCTRL_RESP = 0x0323;
    static final int SETMOTIONDETECT_REQ = 0x0324, SETMOTIONDETECT_RESP = 0x0325, GETMOTIONDETECT_REQ = 0x0326, GETMOTIONDETECT_RESP = 0x0327;
    static final int GETSUPPORTSTREAM_REQ = 0x0328, GETSUPPORTSTREAM_RESP = 0x0329;
    static final int GETAUDIOOUTFORMAT_REQ = 0x032A, GETAUDIOOUTFORMAT_RESP = 0x032B;
    static final int DEVINFO_REQ = 0x0330, SETPASSWORD_REQ = 0x0332, SETPASSWORD_RESP = 0x0333;
    static final int SET_ENVIRONMENT_REQ = 0x0360, SET_ENVIRONMENT_RESP = 0x0361, GET_ENVIRONMENT_REQ = 0x0362, GET_ENVIRONMENT_RESP = 0x0363;
    static final int SET_VIDEOMODE_REQ = 0x0370, SET_VIDEOMODE_RESP = 0x0371, GET_VIDEOMODE_REQ = 0x0372, GET_VIDEOMODE_RESP = 0x0373;
    static final int GET_TIMEZONE_REQ = 0x03A0, SET_TIMEZONE_REQ = 0x03B0, SET_TIMEZONE_RESP = 0x03B1;
    static final int GETGUARD_REQ = 0x0420, GETGUARD_RESP = 0x0421, SETGUARD_REQ = 0x0422, SETGUARD_RESP = 0x0423;
    static final int SETPRESET_REQ = 0x0440, SETPRESET_RESP = 0x0441, GETPRESET_REQ = 0x0442, GETPRESET_RESP = 0x0443;
    static final int RELOAD_REQ = 0x0500, RELOAD_RESP = 0x0501;
    static final int CRUISE_START = 0x0600, CRUISE_STOP = 0x0601;
    static final int GET_BRIGHT_REQ = 0x0602, GET_BRIGHT_RESP = 0x0603, SET_BRIGHT_REQ = 0x0604, SET_BRIGHT_RESP = 0x0605;
    static final int GET_CONTRAST_REQ = 0x0606, GET_CONTRAST_RESP = 0x0607, SET_CONTRAST_REQ = 0x0608, SET_CONTRAST_RESP = 0x0609;

    // IO-control types that the code names only through AVIOCTRLDEFs constants (their values are
    // not in the code): taken from AVIOCTRLDEFs, so both sides use the same numbers.
    static final int DEVINFO_RESP = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_DEVINFO_RESP;
    static final int LISTWIFIAP_REQ = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_REQ;
    static final int LISTWIFIAP_RESP = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTWIFIAP_RESP;
    static final int SETWIFI_REQ = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_REQ;
    static final int SETWIFI_RESP = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_SETWIFI_RESP;
    static final int LISTEVENT_REQ = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_REQ;
    static final int LISTEVENT_RESP = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_LISTEVENT_RESP;
    static final int FORMATEXTSTORAGE_REQ = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_REQ;
    static final int FORMATEXTSTORAGE_RESP = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_FORMATEXTSTORAGE_RESP;
    static final int GET_TIMEZONE_RESP = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_GET_TIMEZONE_RESP;
    static final int EVENT_REPORT = AVIOCTRLDEFs.IOTYPE_USER_IPCAM_EVENT_REPORT;

    // Event types (AVIOCTRL_EVENT_*) and event status values.
    static final int EVENT_ALL = 0, EVENT_MOTIONDECT = 1, EVENT_IOALARM = 3;
    static final int STATUS_UNREAD = 0, STATUS_READ = 1;

    // Playback commands (RECORD_PLAYCONTROL).
    static final int PLAY_PAUSE = 0x00, PLAY_STOP = 0x01, PLAY_END = 0x07, PLAY_START = 0x10;

    /** Audio codec of the sim: PCM 16-bit little endian, 8 kHz, mono. */
    static final int AUDIO_CODEC_PCM = 0x8C;
    static final int VIDEO_CODEC_H264 = AVFrame.MEDIA_CODEC_VIDEO_H264;
    /** One IDR frame every this many frames (one a second). */
    static final int KEY_INTERVAL = 10;
    static final int FRAME_INTERVAL_MS = 100;
    static final int AUDIO_FRAME_MS = 40;
    static final int AUDIO_FRAME_BYTES = 8000 * 2 * AUDIO_FRAME_MS / 1000;
    /** A recorded event plays back for this many frames (15 s), then the camera sends END. */
    static final int PLAYBACK_FRAMES = 150;
    /** MB an event recording takes on the SD card. */
    private static final int MB_PER_RECORDING = 35;
    private static final int SD_SIZE_MB = 15193;
    /** After a PIR trigger the camera records for this long (record status 1). */
    private static final long PIR_RECORD_MS = 30000;

    private static final Map<String, SimCamera> cameras = new HashMap<>();

    static final class Event {
        final long utcMs;
        final int type;
        int status;

        Event(long utcMs, int type, int status) {
            this.utcMs = utcMs;
            this.type = type;
            this.status = status;
        }
    }

    static final class WifiAp {
        final String ssid;
        final byte mode, enctype, signal;

        WifiAp(String ssid, int mode, int enctype, int signal) {
            this.ssid = ssid;
            this.mode = (byte) mode;
            this.enctype = (byte) enctype;
            this.signal = (byte) signal;
        }
    }

    /** The H.264 encoder of one client's video, for one frame size. */
    static final class VideoStream {
        final H264Encoder encoder = H264Encoder.createH264Encoder();
        final int width, height;

        VideoStream(int width, int height) {
            this.width = width;
            this.height = height;
            encoder.setKeyInterval(KEY_INTERVAL);
        }
    }

    final String uid;
    final int type;
    final String name;
    private final long bornMs = System.currentTimeMillis();
    private final int colour;

    private String password;
    private final List<WifiAp> wifiAps = new ArrayList<>();
    private String wifiSsid;
    private String wifiPassword = "";
    private int recordMode = 0;
    private int motionSensitivity = 50;
    private byte guardMain = 1, guardGSens = 0, guardPreset = 0, guardMail = 0;
    private int guardFtp = 0;
    private int gmtDiffMinutes;
    private String timeZoneName;
    private long clockOffsetMs = 0;
    private boolean sdFormatted = true;
    private int quality = 3;
    private int environment = 0;
    private int videoMode = 0;
    private int brightLevel = 3, contrastLevel = 3;
    private final Map<Integer, Integer> presets = new HashMap<>();
    private final Map<AVAPIs.Client, VideoStream> encoders = new HashMap<>();
    private int cruiseMode = -1;
    private int lightStatus = 0, lightBrightness = 100, lightHigh = 80, lightLow = 20, colourTemperature = 50;
    private int pirStatus = 1, pirMotionDelay = 30, pirDistance = 20, pirSensitivity = 50, pirTimer = 0;
    private long lastPirTriggerMs = 0;
    private final List<Event> events = new ArrayList<>();
    private int talkChannel = -1;
    private int talkSid = -1;
    private long talkBytes = 0;

    // Playback of one recorded event.
    private int playChannel = -1;
    private int playSid = -1;
    private Event playEvent;
    private int playFrame;
    private boolean playPaused;
    private AVAPIs.Client playOwner;

    private SimCamera(SimDevices.Entry e) {
        uid = e.uid;
        type = e.type;
        name = e.name;
        password = e.password;
        colour = 0x305070 + ((e.uid.hashCode() & 0x3f3f3f));
        wifiAps.add(new WifiAp("HomeNet", 1, 6, 92));
        wifiAps.add(new WifiAp("HomeNet-5G", 1, 6, 71));
        wifiAps.add(new WifiAp("Neighbour", 1, 4, 38));
        wifiAps.add(new WifiAp("OpenCafe", 1, 1, 20));
        wifiSsid = "HomeNet";
        TimeZone tz = TimeZone.getDefault();
        gmtDiffMinutes = tz.getOffset(bornMs) / 60000;
        timeZoneName = tz.getID();
        // A few recordings: two within the last 12 hours (the event screen's first search), the
        // rest spread over the past week.
        long h = 3600000L;
        events.add(new Event(bornMs - 40 * 60000L, EVENT_MOTIONDECT, STATUS_UNREAD));
        events.add(new Event(bornMs - 5 * h - 12 * 60000L, EVENT_MOTIONDECT, STATUS_READ));
        events.add(new Event(bornMs - 21 * h, type == 4 ? EVENT_MOTIONDECT : EVENT_IOALARM, STATUS_UNREAD));
        events.add(new Event(bornMs - 2 * 24 * h - 3 * h, EVENT_MOTIONDECT, STATUS_READ));
        events.add(new Event(bornMs - 4 * 24 * h + 7 * h, EVENT_MOTIONDECT, STATUS_UNREAD));
        events.add(new Event(bornMs - 6 * 24 * h, EVENT_MOTIONDECT, STATUS_READ));
    }

    static boolean isCameraType(int type) {
        return type == 4 || type == 41 || type == 44 || type == 45;
    }

    /** The camera of a UID, made on first use; null when no simulated camera has that UID. */
    static SimCamera of(String uid) {
        SimDevices.Entry e = SimDevices.find(uid);
        if (e == null || !isCameraType(e.type)) return null;
        synchronized (cameras) {
            SimCamera c = cameras.get(e.uid);
            if (c == null) {
                c = new SimCamera(e);
                cameras.put(e.uid, c);
            }
            return c;
        }
    }

    synchronized boolean checkPassword(String pwd) {
        return password.equals(pwd);
    }

    synchronized long talkBytes() {
        return talkBytes;
    }

    synchronized int talkChannel(int sid) {
        return sid == talkSid ? talkChannel : -1;
    }

    synchronized void talkReceived(int len) {
        talkBytes += len;
    }

    /** Milliseconds since the camera started: the frame time stamps. */
    long uptimeMs() {
        return System.currentTimeMillis() - bornMs;
    }

    // ------------------------------------------------------------------ AV channel events

    /** A client logged in on an AV channel; on the playback channel the recording starts flowing. */
    synchronized void clientStarted(AVAPIs.Client c) {
        if (c.channel == playChannel && c.sid == playSid) {
            c.startVideo();
        }
    }

    synchronized void clientGone(AVAPIs.Client c) {
        encoders.remove(c);
        if (c == playOwner) {
            stopPlayback();
        }
        if (c.sid == talkSid && c.channel == 0 && AVAPIs.countClients(this, c.sid, 0) == 0) {
            talkClosed();
        }
    }

    /** The speaker channel closes: the camera tells how much talk audio it played. */
    private void talkClosed() {
        if (talkSid >= 0) System.out.println("[camera " + uid + "] talk channel closed: " + talkBytes + " bytes of talk audio received");
        talkChannel = -1;
        talkSid = -1;
    }

    // ------------------------------------------------------------------ media

    /** The next video frame for a client (H.264, Annex B), or null when nothing is to be sent. */
    byte[] videoFrame(AVAPIs.Client c, int frameNo) {
        int w, h, hour, minute, second;
        boolean playback;
        boolean lightOn;
        VideoStream enc;
        synchronized (this) {
            playback = c.channel != 0;
            if (playback) {
                if (c.channel != playChannel || c.sid != playSid || playEvent == null) return null;
                if (playPaused) return null;
                if (playFrame >= PLAYBACK_FRAMES) {
                    AVAPIs.Client owner = playOwner;
                    stopPlayback();
                    if (owner != null) owner.reply(RECORD_PLAYCONTROL_RESP, ints(PLAY_END, 0, 0));
                    return null;
                }
                Calendar cal = cameraCalendar(playEvent.utcMs + playFrame * (long) FRAME_INTERVAL_MS);
                playFrame++;
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
                second = cal.get(Calendar.SECOND);
            } else {
                Calendar cal = cameraCalendar(System.currentTimeMillis() + clockOffsetMs);
                hour = cal.get(Calendar.HOUR_OF_DAY);
                minute = cal.get(Calendar.MINUTE);
                second = cal.get(Calendar.SECOND);
            }
            // small sizes: the encoder is pure Java
            if (quality <= 2) {
                w = 640;
                h = 360;
            } else if (quality == 3) {
                w = 320;
                h = 240;
            } else {
                w = 160;
                h = 120;
            }
            lightOn = type == 4 || lightStatus != 0;
            enc = encoders.get(c);
            if (enc == null || enc.width != w || enc.height != h) {
                enc = new VideoStream(w, h);
                encoders.put(c, enc);
            }
        }
        ByteBuffer data = enc.encoder.encodeFrame(SimPicture.frame(w, h, colour, lightOn, frameNo, hour, minute, second, playback),
                ByteBuffer.allocate(w * h * 3)).getData();
        byte[] frame = new byte[data.remaining()];
        data.get(frame);
        return frame;
    }

    /** True for an IDR frame: the encoder starts it with the sequence parameter set (NAL type 7). */
    static boolean keyFrame(byte[] h264) {
        return h264.length > 4 && (h264[4] & 0x1f) == 7;
    }

    /** One 40 ms PCM frame: a quiet 440 Hz tone. */
    byte[] audioFrame(int frameNo) {
        byte[] pcm = new byte[AUDIO_FRAME_BYTES];
        int samples = AUDIO_FRAME_BYTES / 2;
        for (int i = 0; i < samples; i++) {
            long n = (long) frameNo * samples + i;
            short v = (short) (Math.sin(2 * Math.PI * 440 * n / 8000.0) * 2000);
            pcm[2 * i] = (byte) v;
            pcm[2 * i + 1] = (byte) (v >> 8);
        }
        return pcm;
    }

    synchronized int onlineNumber() {
        return AVAPIs.countLiveViewers(this);
    }

    // ------------------------------------------------------------------ IO control

    /** Handles one request from a client and queues the reply (if the request has one). */
    synchronized void handle(AVAPIs.Client c, int ioType, byte[] d) {
        boolean vendor = type != 4;
        switch (ioType) {
            case START:
                encoders.remove(c); // the stream starts with an IDR frame
                c.startVideo();
                break;
            case STOP:
                c.videoOn = false;
                break;
            case AUDIOSTART:
                c.startAudio();
                break;
            case AUDIOSTOP:
                c.audioOn = false;
                break;
            case SPEAKERSTART:
                talkChannel = int32(d, 0);
                talkSid = c.sid;
                talkBytes = 0;
                break;
            case SPEAKERSTOP:
                talkClosed();
                break;
            case SETRECORD_REQ:
                recordMode = int32(d, 4);
                c.reply(SETRECORD_RESP, ints(0, 0));
                break;
            case GETRECORD_REQ:
                c.reply(GETRECORD_RESP, ints(int32(d, 0), recordMode, 0));
                break;
            case SETSTREAMCTRL_REQ:
                quality = byteAt(d, 4);
                c.reply(SETSTREAMCTRL_RESP, ints(0, 0));
                break;
            case GETSTREAMCTRL_REQ:
                c.reply(GETSTREAMCTRL_RESP, channelByte(int32(d, 0), quality));
                break;
            case SETMOTIONDETECT_REQ:
                motionSensitivity = int32(d, 4);
                c.reply(SETMOTIONDETECT_RESP, ints(0, 0));
                break;
            case GETMOTIONDETECT_REQ:
                c.reply(GETMOTIONDETECT_RESP, ints(int32(d, 0), motionSensitivity));
                break;
            case GETSUPPORTSTREAM_REQ: {
                ByteBuffer b = le(8);
                b.putInt(1).putShort((short) 0).putShort((short) 0);
                c.reply(GETSUPPORTSTREAM_RESP, b.array());
                break;
            }
            case GETAUDIOOUTFORMAT_REQ:
                c.reply(GETAUDIOOUTFORMAT_RESP, ints(int32(d, 0), AUDIO_CODEC_PCM, 8000, 1));
                break;
            case DEVINFO_REQ:
                c.reply(DEVINFO_RESP, deviceInfo());
                break;
            case SETPASSWORD_REQ: {
                String oldPwd = str(d, 0, 32);
                String newPwd = str(d, 32, 32);
                int result = -1;
                if (oldPwd.equals(password) && !newPwd.isEmpty()) {
                    password = newPwd;
                    result = 0;
                }
                c.reply(SETPASSWORD_RESP, ints(result, 0));
                break;
            }
            case LISTWIFIAP_REQ:
                c.reply(LISTWIFIAP_RESP, wifiList());
                break;
            case SETWIFI_REQ: {
                String ssid = str(d, 0, 32);
                int result = -1;
                if (!ssid.isEmpty()) {
                    WifiAp known = findAp(ssid);
                    if (known == null) {
                        wifiAps.add(new WifiAp(ssid, byteAt(d, 64), byteAt(d, 65), 50));
                    }
                    wifiSsid = ssid;
                    wifiPassword = str(d, 32, 32);
                    result = 0;
                }
                c.reply(SETWIFI_RESP, ints(result, 0));
                break;
            }
            case LISTEVENT_REQ:
                listEvents(c, d);
                break;
            case RECORD_PLAYCONTROL:
                playControl(c, d);
                break;
            case SET_ENVIRONMENT_REQ:
                environment = byteAt(d, 4);
                c.reply(SET_ENVIRONMENT_RESP, ints(0, 0));
                break;
            case GET_ENVIRONMENT_REQ:
                c.reply(GET_ENVIRONMENT_RESP, channelByte(int32(d, 0), environment));
                break;
            case SET_VIDEOMODE_REQ:
                videoMode = byteAt(d, 4);
                c.reply(SET_VIDEOMODE_RESP, ints(0, 0));
                break;
            case GET_VIDEOMODE_REQ:
                c.reply(GET_VIDEOMODE_RESP, channelByte(int32(d, 0), videoMode));
                break;
            case FORMATEXTSTORAGE_REQ: {
                int storage = int32(d, 0);
                events.clear();
                sdFormatted = true;
                ByteBuffer b = le(8);
                b.putInt(storage).put((byte) 0);
                c.reply(FORMATEXTSTORAGE_RESP, b.array());
                break;
            }
            case GET_TIMEZONE_REQ:
                c.reply(GET_TIMEZONE_RESP, timeZone());
                break;
            case SET_TIMEZONE_REQ:
                if (d.length >= 12) {
                    gmtDiffMinutes = int32(d, 4);
                    String tzName = str(d, 12, 256);
                    if (!tzName.isEmpty()) timeZoneName = tzName;
                }
                c.reply(SET_TIMEZONE_RESP, timeZone());
                break;
            case GETGUARD_REQ:
                c.reply(GETGUARD_RESP, guard(int32(d, 0)));
                break;
            case SETGUARD_REQ:
                guardMain = (byte) byteAt(d, 4);
                guardGSens = (byte) byteAt(d, 5);
                guardPreset = (byte) byteAt(d, 6);
                guardMail = (byte) byteAt(d, 7);
                guardFtp = int32(d, 8);
                c.reply(SETGUARD_RESP, ints(0, 0));
                break;
            case SETPRESET_REQ: {
                int idx = int32(d, 4);
                int result = -1;
                if (idx >= 0 && idx < 16) {
                    presets.put(idx, cruiseMode);
                    result = 0;
                }
                c.reply(SETPRESET_RESP, ints(result, 0));
                break;
            }
            case GETPRESET_REQ: {
                int idx = int32(d, 4);
                c.reply(GETPRESET_RESP, ints(presets.containsKey(idx) ? 0 : -1, idx));
                break;
            }
            case RELOAD_REQ:
                c.reply(RELOAD_RESP, ints(0, 0));
                break;
            case CRUISE_START:
                cruiseMode = byteAt(d, 4);
                break;
            case CRUISE_STOP:
                cruiseMode = -1;
                break;
            case GET_BRIGHT_REQ:
                c.reply(GET_BRIGHT_RESP, channelByte(int32(d, 0), brightLevel));
                break;
            case SET_BRIGHT_REQ:
                brightLevel = byteAt(d, 4);
                c.reply(SET_BRIGHT_RESP, ints(0, 0));
                break;
            case GET_CONTRAST_REQ:
                c.reply(GET_CONTRAST_RESP, channelByte(int32(d, 0), contrastLevel));
                break;
            case SET_CONTRAST_REQ:
                contrastLevel = byteAt(d, 4);
                c.reply(SET_CONTRAST_RESP, ints(0, 0));
                break;
            default:
                if (vendor) handleVendor(c, ioType, d);
                break;
        }
    }

    /** The light/PIR commands of the light, PIR and ceiling cameras (0x5001..0x5051). */
    private void handleVendor(AVAPIs.Client c, int ioType, byte[] d) {
        switch (ioType) {
            case 0x5001: c.reply(0x5002, ints(lightStatus, 0)); break;
            case 0x5003: c.reply(0x5004, ints(setLight(int32(d, 0)), 0)); break;
            case 0x5005: c.reply(0x5006, ints(lightBrightness, 0)); break;
            case 0x5007: lightBrightness = int32(d, 0); c.reply(0x5008, ints(0, 0)); break;
            case 0x5009: c.reply(0x5010, ints(colourTemperature, 0)); break;
            case 0x5011: colourTemperature = int32(d, 0); c.reply(0x5012, ints(0, 0)); break;
            case 0x5045: c.reply(0x5046, ints(lightHigh, 0)); break;
            case 0x5047: lightHigh = int32(d, 0); c.reply(0x5048, ints(0, 0)); break;
            case 0x5049: c.reply(0x5050, ints(lightLow, 0)); break;
            case 0x5051: lightLow = int32(d, 0); c.reply(0x5052, ints(0, 0)); break;
            case 0x5017: c.reply(0x5018, ints(pirStatus, 0)); break;
            case 0x5019: c.reply(0x5020, ints(setPir(int32(d, 0)), 0)); break;
            case 0x5021: c.reply(0x5022, ints(pirSensitivity, 0)); break;
            case 0x5023: pirSensitivity = int32(d, 0); c.reply(0x5024, ints(0, 0)); break;
            case 0x5025: c.reply(0x5026, ints(pirTimer, 0)); break;
            case 0x5027: pirTimer = int32(d, 0); c.reply(0x5028, ints(0, 0)); break;
            case 0x5029: c.reply(0x5030, ints(recordStatus(), 0)); break;
            case 0x5031: {
                long epochMs = (int32(d, 0) & 0xffffffffL) * 1000L;
                float tzHours = d.length >= 8 ? Float.intBitsToFloat(int32(d, 4)) : 0f;
                clockOffsetMs = epochMs == 0 ? 0 : epochMs - System.currentTimeMillis();
                gmtDiffMinutes = Math.round(tzHours * 60);
                c.reply(0x5032, ints(0, 0));
                break;
            }
            case 0x5035: c.reply(0x5036, ints(classCode(), 0)); break;
            case 0x5037: c.reply(0x5038, ints(pirMotionDelay, 0)); break;
            case 0x5039: pirMotionDelay = int32(d, 0); c.reply(0x5040, ints(0, 0)); break;
            case 0x5041: c.reply(0x5042, ints(pirDistance, 0)); break;
            case 0x5043: pirDistance = int32(d, 0); c.reply(0x5044, ints(0, 0)); break;
            default: break;
        }
    }

    /** 0 off, 1 on, 2 brightness mode; anything else is refused (result -1). */
    private int setLight(int value) {
        if (value < 0 || value > 2) return -1;
        lightStatus = value;
        return 0;
    }

    /** 0 off, 1 on, 2 test: a test trips the sensor at once (an event, a recording, a report). */
    private int setPir(int value) {
        if (value < 0 || value > 2) return -1;
        pirStatus = value;
        if (value == 2) {
            long now = System.currentTimeMillis() + clockOffsetMs;
            lastPirTriggerMs = System.currentTimeMillis();
            Event e = new Event(now, EVENT_MOTIONDECT, STATUS_UNREAD);
            if (sdFormatted) events.add(e);
            ByteBuffer b = le(24);
            b.put(timeDay(now)).putInt(0).putInt(0).putInt(e.type);
            AVAPIs.deliver(this, 0, EVENT_REPORT, b.array());
        }
        return 0;
    }

    private int recordStatus() {
        return lastPirTriggerMs != 0 && System.currentTimeMillis() - lastPirTriggerMs < PIR_RECORD_MS ? 1 : 0;
    }

    private int classCode() {
        switch (type) {
            case 41: return 1;
            case 44: return 44;
            case 45: return 45;
            default: return 0;
        }
    }

    private byte[] deviceInfo() {
        ByteBuffer b = le(48);
        b.put(fixed(model(), 16)).put(fixed("SimCam", 16));
        b.putInt((1 << 24) | (2 << 16) | (0 << 8) | type);
        b.putInt(0);
        if (sdFormatted) {
            b.putInt(SD_SIZE_MB).putInt(Math.max(0, SD_SIZE_MB - MB_PER_RECORDING * events.size()));
        } else {
            b.putInt(-1).putInt(0);
        }
        return b.array();
    }

    private String model() {
        switch (type) {
            case 41: return "IPCAM-LIGHT";
            case 44: return "IPCAM-PIR";
            case 45: return "IPCAM-CEILING";
            default: return "IPCAM";
        }
    }

    private byte[] wifiList() {
        ByteBuffer b = le(4 + 36 * wifiAps.size());
        b.putInt(wifiAps.size());
        for (WifiAp ap : wifiAps) {
            b.put(fixed(ap.ssid, 32)).put(ap.mode).put(ap.enctype).put(ap.signal)
                    .put((byte) (ap.ssid.equals(wifiSsid) ? 1 : 0));
        }
        return b.array();
    }

    private WifiAp findAp(String ssid) {
        for (WifiAp ap : wifiAps) {
            if (ap.ssid.equals(ssid)) return ap;
        }
        return null;
    }

    private byte[] timeZone() {
        ByteBuffer b = le(268);
        b.putInt(268).putInt(gmtDiffMinutes).putInt(1).put(fixed(timeZoneName, 256));
        return b.array();
    }

    private byte[] guard(int channel) {
        ByteBuffer b = le(12);
        b.putInt(channel).put(guardMain).put(guardGSens).put(guardPreset).put(guardMail).putInt(guardFtp);
        return b.array();
    }

    /** Events of the asked type in [start, end], newest first, 20 to a reply; the last has endflag 1. */
    private void listEvents(AVAPIs.Client c, byte[] d) {
        int channel = int32(d, 0);
        long start = d.length >= 12 ? timeDayMillis(d, 4) : 0;
        long end = d.length >= 20 ? timeDayMillis(d, 12) : Long.MAX_VALUE;
        int wanted = byteAt(d, 20);
        List<Event> found = new ArrayList<>();
        for (Event e : events) {
            if (e.utcMs >= start && e.utcMs <= end && (wanted == EVENT_ALL || wanted == e.type)) {
                found.add(e);
            }
        }
        Collections.sort(found, new Comparator<Event>() {
            @Override
            public int compare(Event a, Event b) {
                return Long.compare(b.utcMs, a.utcMs);
            }
        });
        int perReply = 20;
        int replies = Math.max(1, (found.size() + perReply - 1) / perReply);
        for (int r = 0; r < replies; r++) {
            int from = r * perReply;
            int count = Math.min(perReply, found.size() - from);
            ByteBuffer b = le(12 + 12 * count);
            b.putInt(channel).putInt(found.size()).put((byte) r).put((byte) (r == replies - 1 ? 1 : 0))
                    .put((byte) count).put((byte) 0);
            for (int i = 0; i < count; i++) {
                Event e = found.get(from + i);
                b.put(timeDay(e.utcMs)).put((byte) e.type).put((byte) e.status).putShort((short) 0);
            }
            c.reply(LISTEVENT_RESP, b.array());
        }
    }

    private void playControl(AVAPIs.Client c, byte[] d) {
        int command = int32(d, 4);
        switch (command) {
            case PLAY_START: {
                stopPlayback();
                long at = d.length >= 20 ? timeDayMillis(d, 12) : -1;
                Event e = findEvent(at);
                int result = -1;
                if (e != null) {
                    int ch = IOTCAPIs.IOTC_Session_Get_Free_Channel(c.sid);
                    if (ch > 0) {
                        playChannel = ch;
                        playSid = c.sid;
                        playEvent = e;
                        playFrame = 0;
                        playPaused = false;
                        playOwner = c;
                        e.status = STATUS_READ;
                        result = ch;
                    }
                }
                c.reply(RECORD_PLAYCONTROL_RESP, ints(PLAY_START, result, 0));
                break;
            }
            case PLAY_PAUSE:
                if (playEvent != null) playPaused = !playPaused;
                c.reply(RECORD_PLAYCONTROL_RESP, ints(PLAY_PAUSE, playEvent != null ? 0 : -1, 0));
                break;
            case PLAY_STOP:
                stopPlayback();
                c.reply(RECORD_PLAYCONTROL_RESP, ints(PLAY_STOP, 0, 0));
                break;
            default:
                c.reply(RECORD_PLAYCONTROL_RESP, ints(command, -1, 0));
                break;
        }
    }

    /** The event recorded at that second (STimeDay has whole seconds). */
    private Event findEvent(long utcMs) {
        for (Event e : events) {
            if (e.utcMs / 1000 == utcMs / 1000) return e;
        }
        return null;
    }

    private void stopPlayback() {
        if (playChannel > 0) {
            IOTCAPIs.IOTC_Session_Channel_OFF(playSid, playChannel);
        }
        playChannel = -1;
        playSid = -1;
        playEvent = null;
        playOwner = null;
        playPaused = false;
    }

    private Calendar cameraCalendar(long utcMs) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(utcMs + gmtDiffMinutes * 60000L);
        return cal;
    }

    // ------------------------------------------------------------------ byte helpers

    static ByteBuffer le(int size) {
        return ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
    }

    static byte[] ints(int... values) {
        ByteBuffer b = le(4 * values.length);
        for (int v : values) b.putInt(v);
        return b.array();
    }

    private static byte[] channelByte(int channel, int value) {
        ByteBuffer b = le(8);
        b.putInt(channel).put((byte) value);
        return b.array();
    }

    static int int32(byte[] d, int offset) {
        return d != null && d.length >= offset + 4 ? Packet.byteArrayToInt_Little(d, offset) : 0;
    }

    static int byteAt(byte[] d, int offset) {
        return d != null && d.length > offset ? d[offset] : 0;
    }

    /** A zero-terminated string out of a fixed-size field. */
    static String str(byte[] d, int offset, int size) {
        if (d == null || d.length <= offset) return "";
        int end = Math.min(d.length, offset + size);
        int n = offset;
        while (n < end && d[n] != 0) n++;
        return new String(d, offset, n - offset, StandardCharsets.UTF_8);
    }

    static byte[] fixed(String s, int size) {
        byte[] out = new byte[size];
        byte[] b = s.getBytes(StandardCharsets.UTF_8);
        System.arraycopy(b, 0, out, 0, Math.min(b.length, size - 1));
        return out;
    }

    /** STimeDay of a UTC time, in GMT. */
    static byte[] timeDay(long utcMs) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.setTimeInMillis(utcMs);
        ByteBuffer b = le(8);
        b.putShort((short) cal.get(Calendar.YEAR)).put((byte) (cal.get(Calendar.MONTH) + 1))
                .put((byte) cal.get(Calendar.DAY_OF_MONTH)).put((byte) (cal.get(Calendar.DAY_OF_WEEK) - 1))
                .put((byte) cal.get(Calendar.HOUR_OF_DAY)).put((byte) cal.get(Calendar.MINUTE))
                .put((byte) cal.get(Calendar.SECOND));
        return b.array();
    }

    /** The UTC time of an STimeDay (GMT) at an offset. */
    static long timeDayMillis(byte[] d, int offset) {
        Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
        cal.clear();
        cal.set(Packet.byteArrayToShort_Little(d, offset), d[offset + 2] - 1, d[offset + 3],
                d[offset + 5], d[offset + 6], d[offset + 7]);
        return cal.getTimeInMillis();
    }
}
