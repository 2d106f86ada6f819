package com.quameren.mozart4babies;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.Menu;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;

import java.util.Locale;

public class Player extends AppCompatActivity implements AdapterView.OnItemSelectedListener {
    //Declaração de Variáveis Globais e Constantes
    private ImageView imgFundo;
    private ImageView imgCentro;
    private TextView txtHelp;
    private TextView txtTitulo;
    private ImageView imgPlay;
    private TextView txtRelogio;
    private Menu menuWave;
    private TextView nmWave;
    private SeekBar seekBarA1;
    private SeekBar seekBarA2;
    private ImageView aux1on;
    private ImageView aux2on;
    private ImageView aux1off;
    private ImageView aux2off;
    private ImageView aux1;
    private ImageView aux2;
    private MediaPlayer mp1;
    private MediaPlayer mp2;
    private MediaPlayer mpRelax;
    private CountDownTimer mCountDownTimer;
    //Define o tempo em 1h por padrão
    private static long START_TIME_IN_MILLIS = 3600000L;
    public long mTimeLeftInMillis = START_TIME_IN_MILLIS;
    public boolean mTimerRunning;
    private int tempoDaSessaoDaimoku;
    private static final int MAX_VOLUME = 100;
    private static final int DEFAULT_VOLUME = 80;
    private InterstitialAd interstitialAd;
    Spinner spinnerTime;
    boolean playForever;
    private AdView mAdView;

    //Início da rotina executada ao criar a activity
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);

        //Adicionando valores pré-definidos para alguns controles
        mTimerRunning = false;

        //Mapeando os objetos da Tela
        final Intent intentActual = getIntent();
        // iCancao must be 1 to 14. Any other value leaves mpRelax null, and the setVolume call
        // after the switch then fails.
        int iCancao = intentActual.getIntExtra("iCancao", 1);
        String nmCancao = intentActual.getStringExtra("nmCancao");
        // Playback starts unlimited until the spinner reports a selection, which also happens for
        // the initial position when the spinner is laid out.
        playForever = true;

        //Título da Música
        txtTitulo = findViewById(R.id.txtTitulo);
        txtTitulo.setText(nmCancao);

        //Capa e Foto de Fundo da Faixa
        imgFundo = findViewById(R.id.imgFundo);
        imgCentro = findViewById(R.id.imgCentro);

        //Marquise
        txtHelp = findViewById(R.id.txtHelp);
        txtHelp.setText(R.string.letreiro);
        // A TextView only scrolls as a marquee while it is selected.
        txtHelp.setSelected(true);

        //Botão Play
        imgPlay = findViewById(R.id.imgPlay);

        //Contador de Tempo do Daimoku
        final SeekBar seekBar = findViewById(R.id.seekBar);
        txtRelogio = findViewById(R.id.txtRelogio);
        spinnerTime = findViewById(R.id.spinnerTime);

        //Criando ArrayAdapter com o ID do array de strings (conforme R.java)
        ArrayAdapter<CharSequence> arrayAdapter = ArrayAdapter.createFromResource(this, R.array.tempo_daimoku, R.layout.spinner_layout);
        //Habilitar a lista de opções do Spinner
        arrayAdapter.setDropDownViewResource(R.layout.spinner_layout);
        spinnerTime.setAdapter(arrayAdapter);
        spinnerTime.setScaleY(1.5f);
        spinnerTime.setScaleX(1.5f);
        spinnerTime.setOnItemSelectedListener(this);

        //Inicializar os serviços de propaganda
        MobileAds.initialize(this, "ca-app-pub-0000000000000000~0000000000");

        //Inicializar o serviço Ads
        mAdView = findViewById(R.id.adView);
        AdRequest adRequest = new AdRequest.Builder().build();
        mAdView.loadAd(adRequest);

        //Carregar um anúncio instersticial
        interstitialAd = new InterstitialAd(this);
        interstitialAd.setAdUnitId("ca-app-pub-0000000000000000/0000000000");
        interstitialAd.loadAd(new AdRequest.Builder().build());

        //Mapeando os objetos da Tela em relação à música selecionada
        switch (iCancao) {
            case 1: {
                imgFundo.setImageResource(R.drawable.pic1);
                imgCentro.setImageResource(R.drawable.bb1);
                mpRelax = MediaPlayer.create(this, R.raw.track1);
                // Looping keeps the track repeating until the user pauses or the timer stops it.
                mpRelax.setLooping(true);
                break;
            }
            case 2: {
                imgFundo.setImageResource(R.drawable.pic2);
                imgCentro.setImageResource(R.drawable.bb2);
                mpRelax = MediaPlayer.create(this, R.raw.track2);
                mpRelax.setLooping(true);
                break;
            }
            case 3: {
                imgFundo.setImageResource(R.drawable.pic3);
                imgCentro.setImageResource(R.drawable.bb3);
                mpRelax = MediaPlayer.create(this, R.raw.track3);
                mpRelax.setLooping(true);
                break;
            }
            case 4: {
                imgFundo.setImageResource(R.drawable.pic4);
                imgCentro.setImageResource(R.drawable.bb4);
                mpRelax = MediaPlayer.create(this, R.raw.track4);
                mpRelax.setLooping(true);
                break;
            }
            case 5: {
                imgFundo.setImageResource(R.drawable.pic5);
                imgCentro.setImageResource(R.drawable.bb5);
                mpRelax = MediaPlayer.create(this, R.raw.track5);
                mpRelax.setLooping(true);
                break;
            }
            case 6: {
                imgFundo.setImageResource(R.drawable.pic6);
                imgCentro.setImageResource(R.drawable.bb6);
                mpRelax = MediaPlayer.create(this, R.raw.track6);
                mpRelax.setLooping(true);
                break;
            }
            case 7: {
                imgFundo.setImageResource(R.drawable.pic7);
                imgCentro.setImageResource(R.drawable.bb7);
                mpRelax = MediaPlayer.create(this, R.raw.track7);
                mpRelax.setLooping(true);
                break;
            }
            case 8: {
                // Tracks 8 to 14 reuse the backgrounds pic1 to pic7 in order.
                imgFundo.setImageResource(R.drawable.pic1);
                imgCentro.setImageResource(R.drawable.bb8);
                mpRelax = MediaPlayer.create(this, R.raw.track8);
                mpRelax.setLooping(true);
                break;
            }
            case 9: {
                imgFundo.setImageResource(R.drawable.pic2);
                imgCentro.setImageResource(R.drawable.bb9);
                mpRelax = MediaPlayer.create(this, R.raw.track9);
                mpRelax.setLooping(true);
                break;
            }
            case 10: {
                imgFundo.setImageResource(R.drawable.pic3);
                imgCentro.setImageResource(R.drawable.bb10);
                mpRelax = MediaPlayer.create(this, R.raw.track10);
                mpRelax.setLooping(true);
                break;
            }
            case 11: {
                imgFundo.setImageResource(R.drawable.pic4);
                imgCentro.setImageResource(R.drawable.bb11);
                mpRelax = MediaPlayer.create(this, R.raw.track11);
                mpRelax.setLooping(true);
                break;
            }
            case 12: {
                imgFundo.setImageResource(R.drawable.pic5);
                imgCentro.setImageResource(R.drawable.bb12);
                mpRelax = MediaPlayer.create(this, R.raw.track12);
                mpRelax.setLooping(true);
                break;
            }
            case 13: {
                imgFundo.setImageResource(R.drawable.pic6);
                imgCentro.setImageResource(R.drawable.bb13);
                mpRelax = MediaPlayer.create(this, R.raw.track13);
                mpRelax.setLooping(true);
                break;
            }
            case 14: {
                imgFundo.setImageResource(R.drawable.pic7);
                imgCentro.setImageResource(R.drawable.bb14);
                mpRelax = MediaPlayer.create(this, R.raw.track14);
                mpRelax.setLooping(true);
                break;
            }
        }

        //Ouvinte de alterações na barra de volume
        seekBar.setProgress(MAX_VOLUME);
        mpRelax.setVolume(MAX_VOLUME, MAX_VOLUME);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {
                // Logarithmic curve over progress: 0 gives 1 - log100/log100 = 0, 90 gives 1
                // - log10/log100 = 0.5, and 99 gives 1 - 0 = 1.
                float volume = (float) (1 - (Math.log(MAX_VOLUME - progress) / Math.log(MAX_VOLUME)));
                mpRelax.setVolume(volume, volume);
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    //Método que executa as instruções de destruição da classe
    @Override
    protected void onDestroy() {
        // After release the player must not be used again. Clearing the field makes any later use
        // fail visibly, so a running timer is cancelled first and cannot reach the player.
        if (mCountDownTimer != null) {
            mCountDownTimer.cancel();
        }
        mpRelax.stop();
        mpRelax.release();
        mpRelax = null;
        super.onDestroy();
    }

    public void updateTxtRelogio(){
        //Atualizando o valor no relógio
        if (!playForever) {
            txtRelogio.setVisibility(View.VISIBLE);
            // Hours are not wrapped at 24, so 7200000 ms shows as 02:00:00.
            int seconds = (int) (mTimeLeftInMillis / 1000);
            int hours = seconds / 3600;
            int minutos = (seconds / 60) % 60;
            seconds = seconds % 60;
            txtRelogio.setText(String.format(Locale.getDefault(), "%02d:%02d:%02d", hours, minutos, seconds));
        } else {
            txtRelogio.setVisibility(View.INVISIBLE);
        }
    }

    //Abre a lista de opções do spinner de tempo
    public void expandirSpinner(View view) {
        spinnerTime.performClick();
    }

    //Rotina acionada ao clicar em Play ou Pausar
    public void tocaPausaCancao(View view) {
        // The button toggles on the player state, not on mTimerRunning, so the timer follows
        // whatever the player was doing.
        if (mpRelax.isPlaying()) {
            //Se estiver tocando, pausa e altera ícone para o botão play
            mpRelax.pause();
            imgPlay.setImageResource(R.drawable.play);
            //Pausa o contador de tempo do Daimoku
            pauseTimer();
        } else {
            //Se estiver pausado, toca e altera ícone para o botão pause
            mpRelax.start();
            imgPlay.setImageResource(R.drawable.pause);
            //Se solicitado, dispara o contador de tempo do Daimoku
            startTimer();
        }
    }

    //Rotina para reiniciar o contador de tempo do Daimoku
    public void pararTempoDaimoku(View view) {
        try{
            stopTimer();
            updateTxtRelogio();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Método para pausar o contador de tempo do Daimoku
    private void pauseTimer(){
        try{
            // cancel throws when no timer was ever created, for example after starting in
            // unlimited mode. The catch then skips the flag reset below.
            mCountDownTimer.cancel();
            mTimerRunning = false;
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    //Método para iniciar o contador de tempo do Daimoku
    private void startTimer() {
        // In unlimited mode no timer is created, so mCountDownTimer can stay null.
        if (!playForever) {
            // The timer starts from the current remaining time, so resuming after a pause
            // continues where it stopped, ticking once per second.
            mCountDownTimer = new CountDownTimer(mTimeLeftInMillis, 1000) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Keeping the remaining time up to date is what lets pause and resume continue
                    // from the same point.
                    mTimeLeftInMillis = millisUntilFinished;
                    updateTxtRelogio();
                }

                @Override
                public void onFinish() {
                    // This is cleared before stopTimer, because stopTimer only clears it when at
                    // least two minutes have elapsed.
                    mTimerRunning = false;
                    stopTimer();
                    //Exibe o anúncio intersticial, se já estiver carregado
                    if (interstitialAd.isLoaded()) {
                        interstitialAd.show();
                    }
                }
            }.start();

            mTimerRunning = true;
        }
    }

    //Método para reiniciar o contador de tempo do Daimoku
    public void stopTimer(){
        if (!playForever) {
            // The difference is in whole minutes: session minutes minus the remaining
            // minutes, with the remainder truncated. For a 10 minute session with 7.5 min left it
            // is 10 - 7 = 3, so the reset runs. With 9.5 min left it is 10 - 9 = 1, which is not
            // above 1, so nothing is stopped.
            int diffMinutos = tempoDaSessaoDaimoku - (int) (mTimeLeftInMillis/60000);
            // At least two whole minutes must have passed before the timer is reset and playback
            // paused. Earlier calls leave the timer and playback untouched.
            if (diffMinutos > 1 ){
                mTimerRunning = false;
                mCountDownTimer.cancel();
                // The reset restores the length chosen in the spinner, so a later start counts
                // from it again.
                mTimeLeftInMillis = tempoDaSessaoDaimoku * 60000L;
                updateTxtRelogio();
                mpRelax.pause();
                imgPlay.setImageResource(R.drawable.play);
                if (mp1 != null) {
                    mp1.pause();
                }
                if (mp2 != null) {
                    mp2.pause();
                }
            }
        }
    }

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long l) {
        // Positions must follow the order of R.array.tempo_daimoku. Positions 0 and 1 both mean
        // play without a limit. The others set milliseconds, for example 600000 = 10 min and
        // 28800000 = 8 h. A running timer is cancelled so that it cannot overwrite the new time,
        // and started again from it below.
        boolean timerWasRunning = mTimerRunning;
        if (timerWasRunning) {
            pauseTimer();
        }
        switch (position) {
            case 0 :
                mTimeLeftInMillis = 0;
                playForever = true;
                break;
            case 1 :
                mTimeLeftInMillis = 0;
                playForever = true;
                break;
            case 2 :
                mTimeLeftInMillis = 600000;
                playForever = false;
                break;
            case 3 :
                mTimeLeftInMillis = 1200000;
                playForever = false;
                break;
            case 4 :
                mTimeLeftInMillis = 1800000;
                playForever = false;
                break;
            case 5 :
                mTimeLeftInMillis = 2400000;
                playForever = false;
                break;
            case 6 :
                mTimeLeftInMillis = 3000000;
                playForever = false;
                break;
            case 7 :
                mTimeLeftInMillis = 3600000;
                playForever = false;
                break;
            case 8 :
                mTimeLeftInMillis = 7200000;
                playForever = false;
                break;
            case 9 :
                mTimeLeftInMillis = 14400000;
                playForever = false;
                break;
            case 10 :
                mTimeLeftInMillis = 28800000;
                playForever = false;
                break;
        }
        updateTxtRelogio();
        // Session length in whole minutes. It is 0 for the unlimited positions and is read by
        // stopTimer to measure elapsed minutes.
        tempoDaSessaoDaimoku = (int) (mTimeLeftInMillis / 60000);
        if (timerWasRunning) {
            startTimer();
        }
        // The spinner is hidden after each choice. expandirSpinner opens its list again through
        // performClick.
        spinnerTime.setVisibility(View.INVISIBLE);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }
}
