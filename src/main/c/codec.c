/*
 * libcodec: the JNI side of com.cyvilix.chromakeystudio.VideoCodec, on FFmpeg's libav* libraries.
 * It decodes one input video into ARGB bitmaps, seeks in it, and writes a 3GP copy of it whose
 * video frames come from bitmaps (MPEG-4 part 2) and whose audio is copied from the input.
 * All state is static: one input and one output at a time. Times cross JNI in microseconds.
 * Pixels cross through Java's Bitmap.getPixels/setPixels as ARGB ints.
 */
#include <jni.h>
#include <libavcodec/avcodec.h>
#include <libavformat/avformat.h>
#include <libavutil/display.h>
#include <libswscale/swscale.h>

#define FN(name) Java_com_cyvilix_chromakeystudio_VideoCodec_##name

static const AVRational US = {1, 1000000};

/* Input: the file, its video stream and decoder, and the frame being decoded. */
static AVFormatContext *in;
static AVCodecContext *dec;
static AVFrame *frm;
static AVPacket *pkt;
static struct SwsContext *dsws;
static int vidx;
static int draining;      /* the decoder was told that no more packets come */
static jlong last_pts;

/* Frames that move() decoded ahead, handed out by the next decode() calls. */
static AVFrame *held[2];
static int nheld, qpos;

/* Output: the file, its video encoder and stream, and the output stream of each input stream. */
static AVFormatContext *out;
static AVCodecContext *enc;
static AVStream *vst;
static AVStream **omap;
static AVFrame *efrm;
static AVPacket *opkt;
static struct SwsContext *esws;

/* Frees what remux() made. */
static void release_output(void)
{
    if (out)
    {
        avio_closep(&out->pb);
        avformat_free_context(out);
        out = NULL;
    }
    avcodec_free_context(&enc);
    av_freep(&omap);
    av_frame_free(&efrm);
    av_packet_free(&opkt);
    sws_freeContext(esws);
    esws = NULL;
}

/* Frees everything that open() and remux() made. */
static void release(void)
{
    release_output();
    avformat_close_input(&in);
    avcodec_free_context(&dec);
    av_frame_free(&frm);
    av_frame_free(&held[0]);
    av_frame_free(&held[1]);
    av_packet_free(&pkt);
    sws_freeContext(dsws);
    dsws = NULL;
    nheld = qpos = draining = 0;
    last_pts = 0;
}

/* A decoded frame's time in microseconds. */
static jlong frame_us(AVFrame *f)
{
    return av_rescale_q(f->best_effort_timestamp, in->streams[vidx]->time_base, US);
}

/* Drops the frames held by move(). */
static void clear_held(void)
{
    av_frame_unref(held[0]);
    av_frame_unref(held[1]);
    nheld = qpos = 0;
}

/*
 * Decodes the next video frame into frm; returns 0, or AVERROR_EOF when the file has no more
 * packets (or the drained decoder no more frames). Audio packets met on the way go to the output
 * when remux() has made one; other packets are dropped.
 */
static int next_frame(void)
{
    for (;;)
    {
        int r = avcodec_receive_frame(dec, frm);
        if (r != AVERROR(EAGAIN))
            return r;
        if (av_read_frame(in, pkt) < 0)
            return AVERROR_EOF;
        if (pkt->stream_index == vidx)
            avcodec_send_packet(dec, pkt);
        else if (omap && omap[pkt->stream_index])
        {
            AVStream *os = omap[pkt->stream_index];
            av_packet_rescale_ts(pkt, in->streams[pkt->stream_index]->time_base, os->time_base);
            pkt->stream_index = os->index;
            pkt->pos = -1;
            av_interleaved_write_frame(out, pkt);
        }
        av_packet_unref(pkt);
    }
}

/* Reads the bitmap's size into w and h, and returns its class. */
static jclass bitmap_size(JNIEnv *env, jobject bitmap, int *w, int *h)
{
    jclass cls = (*env)->GetObjectClass(env, bitmap);
    *w = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getWidth", "()I"));
    *h = (*env)->CallIntMethod(env, bitmap, (*env)->GetMethodID(env, cls, "getHeight", "()I"));
    return cls;
}

/* Converts frm into the bitmap's ARGB pixels, frees frm's data and returns its time. */
static jlong to_bitmap(JNIEnv *env, jobject bitmap)
{
    int w, h;
    jclass cls = bitmap_size(env, bitmap, &w, &h);
    jintArray arr = (*env)->NewIntArray(env, w * h);
    jint *pixels = (*env)->GetIntArrayElements(env, arr, NULL);
    uint8_t *dst[1] = {(uint8_t *)pixels};
    int stride[1] = {w * 4};

    /* AV_PIX_FMT_RGB32 is ARGB in a native-endian 32-bit int, as Java's ints are. */
    dsws = sws_getCachedContext(dsws, frm->width, frm->height, frm->format, w, h, AV_PIX_FMT_RGB32,
            SWS_BILINEAR, NULL, NULL, NULL);
    sws_scale(dsws, (const uint8_t *const *)frm->data, frm->linesize, 0, frm->height, dst, stride);
    (*env)->ReleaseIntArrayElements(env, arr, pixels, 0);
    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, cls, "setPixels", "([IIIIIII)V"),
            arr, 0, w, 0, 0, w, h);
    (*env)->DeleteLocalRef(env, arr);

    last_pts = frame_us(frm);
    av_frame_unref(frm);
    return last_pts;
}

/* Sends the encoder's finished packets to the output file. */
static void write_packets(void)
{
    while (avcodec_receive_packet(enc, opkt) == 0)
    {
        /* A duration on each packet lets the muxer keep the last frame. */
        if (enc->framerate.num > 0)
            opkt->duration = av_rescale_q(1, av_inv_q(enc->framerate), enc->time_base);
        av_packet_rescale_ts(opkt, enc->time_base, vst->time_base);
        opkt->stream_index = vst->index;
        av_interleaved_write_frame(out, opkt);
    }
}

/* FFmpeg 5 needs no registration, so there is nothing to prepare. */
JNIEXPORT void JNICALL FN(init)(JNIEnv *env, jclass cls)
{
}

JNIEXPORT jboolean JNICALL FN(open)(JNIEnv *env, jclass cls, jstring jpath)
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const AVCodec *codec = NULL;
    int ok;

    release();
    ok = avformat_open_input(&in, path, NULL, NULL) == 0
            && avformat_find_stream_info(in, NULL) >= 0
            && (vidx = av_find_best_stream(in, AVMEDIA_TYPE_VIDEO, -1, -1, &codec, 0)) >= 0
            && (dec = avcodec_alloc_context3(codec)) != NULL
            && avcodec_parameters_to_context(dec, in->streams[vidx]->codecpar) >= 0;
    if (ok)
    {
        dec->pkt_timebase = in->streams[vidx]->time_base;
        ok = avcodec_open2(dec, codec, NULL) == 0;
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!ok)
    {
        release();
        return JNI_FALSE;
    }
    frm = av_frame_alloc();
    held[0] = av_frame_alloc();
    held[1] = av_frame_alloc();
    pkt = av_packet_alloc();
    return JNI_TRUE;
}

JNIEXPORT jboolean JNICALL FN(close)(JNIEnv *env, jclass cls, jboolean sync)
{
    release();
    return JNI_TRUE;
}

JNIEXPORT jint JNICALL FN(width)(JNIEnv *env, jclass cls)
{
    return dec->width;
}

JNIEXPORT jint JNICALL FN(height)(JNIEnv *env, jclass cls)
{
    return dec->height;
}

JNIEXPORT jlong JNICALL FN(duration)(JNIEnv *env, jclass cls)
{
    /* The container's duration is already in microseconds (AV_TIME_BASE). */
    return in->duration == AV_NOPTS_VALUE ? 0 : in->duration;
}

JNIEXPORT jlong JNICALL FN(pts)(JNIEnv *env, jclass cls)
{
    return last_pts;
}

/* Display rotation clockwise in degrees: the "rotate" tag if there is one, else the display matrix. */
JNIEXPORT jint JNICALL FN(orientation)(JNIEnv *env, jclass cls)
{
    AVStream *st = in->streams[vidx];
    AVDictionaryEntry *tag = av_dict_get(st->metadata, "rotate", NULL, 0);
    int32_t *matrix = (int32_t *)av_stream_get_side_data(st, AV_PKT_DATA_DISPLAYMATRIX, NULL);

    if (tag)
        return (atoi(tag->value) % 360 + 360) % 360;
    if (matrix)
    {
        /* The matrix angle is counter-clockwise, from -180 to 180. */
        double ccw = av_display_rotation_get(matrix);
        if (ccw == ccw)
            return (int)(360.5 - ccw) % 360;
    }
    return 0;
}

JNIEXPORT jlong JNICALL FN(decode)(JNIEnv *env, jclass cls, jobject bitmap)
{
    /* An export may have closed the video that the editor still shows. */
    if (!in)
        return -1;
    if (qpos < nheld)
        av_frame_move_ref(frm, held[qpos++]);
    else if (next_frame() < 0)
        return -1;
    return to_bitmap(env, bitmap);
}

/*
 * Seeks back to the keyframe at or before pts, then decodes forward and holds the last frame at or
 * before pts (or the first frame, when pts comes before it) and the frame after it, so that decode()
 * returns them in turn.
 */
JNIEXPORT jboolean JNICALL FN(move)(JNIEnv *env, jclass cls, jlong pts)
{
    if (!in)
        return JNI_FALSE;
    clear_held();
    if (av_seek_frame(in, vidx, av_rescale_q(pts, US, in->streams[vidx]->time_base), AVSEEK_FLAG_BACKWARD) < 0)
        return JNI_FALSE;
    avcodec_flush_buffers(dec);
    draining = 0;
    for (;;)
    {
        int r = next_frame();
        if (r == AVERROR_EOF && !draining)
        {
            /* The file ended: take the frames the decoder still holds. */
            avcodec_send_packet(dec, NULL);
            draining = 1;
            continue;
        }
        if (r < 0)
            break;
        if (nheld == 0 || frame_us(frm) <= pts)
        {
            av_frame_unref(held[0]);
            av_frame_move_ref(held[0], frm);
            nheld = 1;
            if (frame_us(held[0]) > pts)
                break;
        }
        else
        {
            av_frame_move_ref(held[1], frm);
            nheld = 2;
            break;
        }
    }
    return JNI_TRUE;
}

/*
 * removeFrames true: hands out the next frame the decoder still holds after the last packet, or -1
 * when none remain. False: drops them and resets the decoder for the next move().
 */
JNIEXPORT jlong JNICALL FN(flush)(JNIEnv *env, jclass cls, jobject bitmap, jboolean removeFrames)
{
    if (!in)
        return -1;
    if (!removeFrames)
    {
        clear_held();
        avcodec_flush_buffers(dec);
        draining = 0;
        return -1;
    }
    if (qpos < nheld)
    {
        av_frame_move_ref(frm, held[qpos++]);
        return to_bitmap(env, bitmap);
    }
    if (!draining)
    {
        avcodec_send_packet(dec, NULL);
        draining = 1;
    }
    if (avcodec_receive_frame(dec, frm) < 0)
        return -1;
    return to_bitmap(env, bitmap);
}

/*
 * Opens the 3GP output: an MPEG-4 part 2 video stream of the input's size and rotation, and a copy
 * of each input audio stream whose codec 3GP holds (AAC, AMR). Writes the header.
 */
JNIEXPORT jboolean JNICALL FN(remux)(JNIEnv *env, jclass cls, jstring jpath)
{
    const char *path = (*env)->GetStringUTFChars(env, jpath, NULL);
    const AVCodec *codec = avcodec_find_encoder(AV_CODEC_ID_MPEG4);
    AVStream *ist = in->streams[vidx];
    int32_t *matrix;
    unsigned i;
    int ok = avformat_alloc_output_context2(&out, NULL, "3gp", path) >= 0
            && codec && (enc = avcodec_alloc_context3(codec)) != NULL;

    if (ok)
    {
        enc->width = dec->width;
        enc->height = dec->height;
        enc->pix_fmt = AV_PIX_FMT_YUV420P;
        /* MPEG-4 part 2 allows time base denominators up to 65535: milliseconds. */
        enc->time_base = (AVRational){1, 1000};
        if (ist->avg_frame_rate.num > 0)
            enc->framerate = ist->avg_frame_rate;
        enc->bit_rate = (int64_t)enc->width * enc->height * 4;
        if (out->oformat->flags & AVFMT_GLOBALHEADER)
            enc->flags |= AV_CODEC_FLAG_GLOBAL_HEADER;
        vst = avformat_new_stream(out, NULL);
        ok = avcodec_open2(enc, codec, NULL) == 0
                && avcodec_parameters_from_context(vst->codecpar, enc) >= 0;
    }
    if (ok)
    {
        vst->time_base = enc->time_base;
        /* av_display_rotation_set takes the clockwise angle (av_display_rotation_get answers the
         * counter-clockwise one). */
        matrix = (int32_t *)av_stream_new_side_data(vst, AV_PKT_DATA_DISPLAYMATRIX, 9 * sizeof(int32_t));
        av_display_rotation_set(matrix, FN(orientation)(env, cls));

        omap = av_calloc(in->nb_streams, sizeof(*omap));
        for (i = 0; i < in->nb_streams; i++)
        {
            AVCodecParameters *par = in->streams[i]->codecpar;
            if (par->codec_type == AVMEDIA_TYPE_AUDIO
                    && avformat_query_codec(out->oformat, par->codec_id, FF_COMPLIANCE_NORMAL) == 1)
            {
                omap[i] = avformat_new_stream(out, NULL);
                avcodec_parameters_copy(omap[i]->codecpar, par);
                omap[i]->codecpar->codec_tag = 0;
                omap[i]->time_base = in->streams[i]->time_base;
            }
        }
        efrm = av_frame_alloc();
        efrm->format = enc->pix_fmt;
        efrm->width = enc->width;
        efrm->height = enc->height;
        opkt = av_packet_alloc();
        ok = av_frame_get_buffer(efrm, 0) == 0
                && avio_open(&out->pb, path, AVIO_FLAG_WRITE) >= 0
                && avformat_write_header(out, NULL) >= 0;
    }
    (*env)->ReleaseStringUTFChars(env, jpath, path);
    if (!ok)
    {
        /* Drop the half-made output; the input stays open. */
        release_output();
    }
    return ok ? JNI_TRUE : JNI_FALSE;
}

/* Encodes the ARGB bitmap as the output frame at pts (microseconds). */
JNIEXPORT jboolean JNICALL FN(encode)(JNIEnv *env, jclass cls, jobject bitmap, jlong pts)
{
    int w, h;
    jclass bcls = bitmap_size(env, bitmap, &w, &h);
    jintArray arr = (*env)->NewIntArray(env, w * h);
    jint *pixels;
    const uint8_t *src[1];
    int stride[1] = {w * 4};
    int r;

    (*env)->CallVoidMethod(env, bitmap, (*env)->GetMethodID(env, bcls, "getPixels", "([IIIIIII)V"),
            arr, 0, w, 0, 0, w, h);
    pixels = (*env)->GetIntArrayElements(env, arr, NULL);
    src[0] = (const uint8_t *)pixels;
    esws = sws_getCachedContext(esws, w, h, AV_PIX_FMT_RGB32, enc->width, enc->height,
            AV_PIX_FMT_YUV420P, SWS_BILINEAR, NULL, NULL, NULL);
    av_frame_make_writable(efrm);
    sws_scale(esws, src, stride, 0, h, efrm->data, efrm->linesize);
    (*env)->ReleaseIntArrayElements(env, arr, pixels, JNI_ABORT);
    (*env)->DeleteLocalRef(env, arr);

    efrm->pts = av_rescale_q(pts, US, enc->time_base);
    r = avcodec_send_frame(enc, efrm);
    write_packets();
    return r == 0 ? JNI_TRUE : JNI_FALSE;
}

/* Drains the encoder and writes the trailer; the file is complete. */
JNIEXPORT jboolean JNICALL FN(finish)(JNIEnv *env, jclass cls)
{
    avcodec_send_frame(enc, NULL);
    write_packets();
    return av_write_trailer(out) == 0 ? JNI_TRUE : JNI_FALSE;
}
