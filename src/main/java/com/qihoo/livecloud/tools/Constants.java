/*
 * Shared codes for encoder quality, protocol, codec, session type, events, log levels, frame
 * types, stream server types, orientation, player stream selection, push network quality and live
 * media type. It also holds multipart boundary pieces, server base URLs and the path names other
 * classes append to them. Implementers and callers read these as plain constants; nothing here has
 * behaviour.
 */
package com.qihoo.livecloud.tools;

public interface Constants {
    public interface EEncoderQuality {
        int ENCODER_QUALITY_LOW = 1;
        int ENCODER_QUALITY_MIDDLE = 2;
        int ENCODER_QUALITY_HIGH = 3;
        int ENCODER_QUALITY_360X360 = 4;
        int ENCODER_QUALITY_480X480 = 5;
        int ENCODER_QUALITY_720X720 = 6;
        int ENCODER_480X854 = 7;
        int ENCODER_640X1136 = 8;
    }

    public interface EProto {
        /**
         * Numbering starts at 1, unlike EType and EFrameType, whose first values are 0 and -1.
         */
        int EPROTO_AUTO = 1;
        int EPROTO_RELAY = 2;
        int EPROTO_RTMP = 3;
        int EPROTO_RTMP_1 = 4;
        int EPROTO_FLV = 5;
        int EPROTO_MP4 = 6;
        int EPROTO_M3U8 = 7;
        int EPROTO_NONE = 8;
    }

    public interface EncoderType {
        int ENCODETYPE_H264 = 1;
        int ENCODETYPE_H265 = 2;
    }

    public interface EType {
        int ETYPE_PLAY = 0;
        int ETYPE_PUBLISH = 1;
        int ETYPE_REPLAY = 2;
    }

    public interface EEvent {
        int EVENT_UNKNOWN = 0;
        int EVENT_CONNECTED = 1;//已经连接
        int EVENT_CONNECT_FAILED = 2;//连接失败
        int EVENT_DISCONNECTED = 3;//断开连接
        int EVENT_SN_ARRIVAL = 4;
        int EVENT_SN_FAILED = 5;
        int EVENT_STREAM_CONNECT_FAIL = 6;
        int EVENT_STREAM_CONNECT = 7;
        int EVENT_STREAM_FINISH = 8;
        int EVENT_WRITELOCAL_FAILED = 9;
        int EVENT_DROP_FRAME = 10; //发生丢帧
        int EVENT_ERRNO_FROM_SERVER = 11; //服务端返回错误码
        int EVENT_NEED_RESCHEDULING = 12; //需要重新调度

        /**
         * These event codes sit outside the contiguous 0 to 12 range, so range checks on events
         * would miss them.
         */
        int EVENT_USE_HWENCODER = 100;

        int EVENT_DATA_RECEIVE = 999;

    }

    public interface ELogLevel {
        /**
         * Levels run from 0 for trace up to 6 for fatal.
         */
        int LOG_LEVEL_TRACE = 0;
        int LOG_LEVEL_DEBUG = 1;
        int LOG_LEVEL_INFO = 2;
        int LOG_LEVEL_WARN = 3;
        int LOG_LEVEL_ERROR = 4;
        int LOG_LEVEL_ALARM = 5;
        int LOG_LEVEL_FATAL = 6;
    }

    public interface EFrameType {
        /**
         * -1 marks an unknown frame; real frame types use 0 to 7.
         */
        int FRAME_TYPE_UNKNOWN = -1;
        int FRAME_TYPE_AUDIO = 0;
        int FRAME_TYPE_VIDEO_IDR = 1;
        int FRAME_TYPE_VIDEO_P = 2;
        int FRAME_TYPE_VIDEO_B = 3;
        int FRAME_TYPE_CONTROL = 4;
        int FRAME_TYPE_AAC = 5;
        int FRAME_TYPE_VIDEO_EXTRADATA = 6;
        int FRAME_TYPE_AUDIO_EXTRADATA = 7;
    }

    public interface EStreamType {
        String COMMON_STREAM = "";
        String RTC_PLATFORM = "zaq";
        /**
         * 普通流的serverType
         */
        String COMMON_STREAM_TYPE = "0";
        /**
         * 连麦时仅用于流的serverType
         */
        String RTC_STREAM_TYPE = "1";
        /**
         * 连麦时流和控制都使用的serverType
         */
        String RTC_ALL_TYPE = "10";
    }

    public interface EMode {
        int EMODE_PORTRAIT = 1;
        int EMODE_LANDSCAPE = 2;
    }

    public interface PlayerStreamType {
        int PLAYER_CP_AUDIOONLY = 0; //只放流-音频
        int PLAYER_CP_VIDEOONLY = 1; //只放流-视频
        int PLAYER_CP_BOTH = 2; //同放音视频
    }

    public interface ELivePushStatus {
        int BREAK_OFF = 0; //已断开链接
        int GOOD = 1; //网络质量比较好
        int NOT_GOOD = 2; //网络质量一般
        int AWFUL = 3; //网络质量较差
    }

    public interface LiveType {
        String ONLY_AUDIO = "audio";
        String ONLY_VIDEO = "video";
        String ALL = "all";
    }

    /**
     * LINE_DIVIDE equals TWO_HYPHENS + BOUNDARY + END_LINE, and ALL_END adds another TWO_HYPHENS
     * before END_LINE, so changing BOUNDARY means editing both literals to match.
     */
    String LINE_DIVIDE = "--1a2b3c\r\n", END_LINE = "\r\n", ALL_END = "--1a2b3c--\r\n",
            TWO_HYPHENS = "--", DOUBLE_END = "\r\n\r\n", BOUNDARY = "1a2b3c";
    /**
     * server url
     */
    String UNITE_SCHEDULE_URL = "http://g.streaming.example/";
    String HUAJIAO_SCHEDULE_URL = "http://g2.streaming.example/";

    /**
     * CodecConfig appends this to its base URL.
     */
    String URL_CODEC_CONFIG = "codec";

    String STATS_AUTO_BPS = "autobps";
}
