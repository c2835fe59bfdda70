/*
 * Lazily created singleton around a SoundPool that maps app-level keys to loaded sound ids. The
 * constructor builds the pool for the running API level, gets the AudioManager, and preloads the
 * notice sound under NOTICE_SOUND. play looks up a key and plays the sound at full volume, normal
 * rate and priority 1.
 */
package com.core.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.os.Build;
import android.util.ArrayMap;

import androidx.annotation.RequiresApi;

import com.core.R;
import com.core.application.MyApplication;

import java.util.Map;

public class PlaySoundPool {

    public static PlaySoundPool instance() {
        return PlaySoundPoolInstance.instance;
    }

    private static class PlaySoundPoolInstance {
        private static final PlaySoundPool instance = new PlaySoundPool();
    }

    /**
     * Key under which the constructor loads R.raw.notice.
     */
    public static final int NOTICE_SOUND = 2;

    private Context context;
    /**
     * Maps caller-chosen keys to the pool's sound id plus the raw resource it came from.
     */
    @SuppressLint("UseSparseArrays")
    private Map<Integer, SoundId> soundPoolMap;
    private SoundPool soundPool;

    private AudioManager audioManager;
    private int streamVolume;

    /**
     * Order matters: the pool has to exist before loadSfx, and audioManager before
     * getMaxMusicVolume.
     */
    private PlaySoundPool() {
        context = MyApplication.getContext();
        soundPoolMap = new ArrayMap<>();
        // 21以上才能用新的方式
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            createNewSoundPool();
        } else {
            createOldSoundPool();
        }

        // 显示或存储系统音乐服务,比如音量
        audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
        // 音乐最大音量
        streamVolume = getMaxMusicVolume();

        loadSfx(R.raw.notice, PlaySoundPool.NOTICE_SOUND);
    }

    /**
     * 加载音频
     *
     * @param raw 音频资源文件
     * @param id  存储map对应要绑定的id
     */
    public void loadSfx(int raw, int id) {
        // SoundPool.load is asynchronous, so a sound played right after loading may not be ready
        // yet. Reusing an id replaces the map entry.
        SoundId soundId = new SoundId();
        soundId.setSoundId(soundPool.load(context, raw, 1));
        soundId.setRawId(raw);
        soundPoolMap.put(id, soundId);
    }

    /**
     * 播放
     */
    public void play(int sound, int loop) {
        // A key that was never loaded gives null here and throws on the next line, so only keys
        // passed to loadSfx are valid.
        SoundId soundId = soundPoolMap.get(sound);
        //播放参数说明
        //第一个参数是指定播放的音频
        //第二个和第三个分别是左右声道的音量 范围（float）0.0到1.0
        //第四个是声音播放的优先级
        //第五个是循环 0不循环 -1循环
        //第六个是播放速度 0.5一半速度 1.0原本速度 2.0两倍速度
        soundPool.play(soundId.getSoundId(), 1, 1, 1, loop, 1);
    }

    /**
     * LOLLIPOP创建新的SoundPool .
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    private void createNewSoundPool() {
        AudioAttributes attrs = new AudioAttributes.Builder().setUsage(AudioAttributes
                .USAGE_GAME).setContentType(AudioAttributes
                .CONTENT_TYPE_SONIFICATION).build();
        // The builder's default stream limit applies.
        soundPool = new SoundPool.Builder().setAudioAttributes(attrs).build();
    }

    /**
     * LOLLIPOP以下创建旧样式SoundPool .
     */
    @SuppressWarnings("deprecation")
    private void createOldSoundPool() {
        // At most one stream plays at a time on pre-Lollipop devices; the last argument is the
        // quality value, which the platform does not use.
        soundPool = new SoundPool(1, AudioManager.STREAM_MUSIC, 100);
    }

    private class SoundId {
        private int soundId;
        private int rawId;

        public int getRawId() {
            return rawId;
        }

        public void setRawId(int rawId) {
            this.rawId = rawId;
        }

        public int getSoundId() {
            return soundId;
        }

        public void setSoundId(int soundId) {
            this.soundId = soundId;
        }
    }

    /**
     * 获得音乐的最大音量
     *
     * @return the max music volume
     */
    public int getMaxMusicVolume() {
        // Reads the current maximum index for the music stream from AudioManager; getMaxCallVolume
        // does the same for the voice-call stream.
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
    }

    public int getMaxCallVolume() {
        return audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL);
    }
}
