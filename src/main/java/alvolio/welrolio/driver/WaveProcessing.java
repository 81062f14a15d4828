package alvolio.welrolio.driver;

import alvolio.welrolio.filters.PhyFFT;
import alvolio.welrolio.filters.Statistics;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.GeneralPath;
import java.awt.geom.Line2D;
import java.awt.image.BufferedImage;
import java.io.BufferedWriter;
import java.io.FileWriter;
import java.io.IOException;
import java.sql.Timestamp;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.sound.sampled.AudioFormat;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.TargetDataLine;
import javax.swing.JPanel;

import welrolio.com.sdk.connector.Protocol;

public final class WaveProcessing extends JPanel implements Runnable{

    private Protocol protocol = Protocol.getInstance();

    
    
    static float M = 2;
    static float ALPHA = 100;
    
    
    TargetDataLine line;
    volatile byte[] b;
    BufferedImage biMainTrace;
    BufferedImage biOldTraces;
    Color[] chColor = {new Color(255, 255, 0,100), new Color(0, 255, 255,100), new Color(255, 0, 255,100),
        new Color(255, 0, 0,100), new Color(0, 255,0,100)};
    Color[] fftColor = {new Color(255, 255, 0,100), new Color(0, 255, 255,100), new Color(255, 0, 255,100),
        new Color(255, 0, 0,100), new Color(0, 255,0,100)};
    int offset;
    
    int channels;
    int frameSize;
    long lastGainChange = 0;
    long startTime;
    public static int MAX_GAIN = 5;
    boolean loopGain = true;
    
    boolean forceMono;
    
    int gain;
    static int sampleSize;
    int fadeRate;
    
    int scrollStep;
    int zoomStep;
    
    int lineNumber = 1;
    
    boolean lissajous = true;
    

    int gradientGain;

    
    int gradientScaling = -1; // If < 1 then scaling is automatic
    DecimalFormat df = new DecimalFormat("0.000");
    DecimalFormat df1 = new DecimalFormat("0");
    float[] threshold;
    float[] thresholdAvarage;
    FileWriter fWriter[] = null;
    BufferedWriter[] writer = null;
    SimpleDateFormat fmt = new SimpleDateFormat("yyyy-MM-dd_hh-mm-ss");
    int[] windowPassCount;
    int[] lastPeakPos;
    int[] frameCount;
    float[] rr;
    float[] lrr;
    float[] rr_acum;
    int[] rr_acum_counter;

    float[] restinho;
    int lap;
    
    String timeString = fmt.format(new Date());

    float[] peakDistance;
    float[] lastPeakDistance;

    private int leftArtCount = 0;
    private int rightArtCount = 0;

    /**
    * Método utilizado para inicializar os arrays por canal
    */
    void initializeArrays() {
        max = new float[channels];

        threshold = new float[channels];
        frameCount = new int[channels];
        thresholdAvarage = new float[channels];
        peakDistance = new float[channels];
        lastPeakDistance = new float[channels];
        restinho = new float[channels];
        rr = new float[channels];
        lrr = new float[channels];
        windowPassCount = new int[channels];
        lastPeakPos = new int[channels];
        rr_acum = new float[channels];
        rr_acum_counter = new int[channels];
        
        
        Arrays.fill(max, 0);
        
        Arrays.fill(threshold, 0);
        Arrays.fill(frameCount, 1);

        Arrays.fill(thresholdAvarage, 0);
        Arrays.fill(peakDistance, 0);

        Arrays.fill(restinho, 0);
        Arrays.fill(rr, 0);
        Arrays.fill(lrr, 0);
        Arrays.fill(windowPassCount, 0);
        Arrays.fill(lastPeakPos, 0);
        Arrays.fill(lastPeakDistance, 0);
        Arrays.fill(rr_acum, 1);
        Arrays.fill(rr_acum_counter, 1);
    }

    /**
     * Método utilizado para gravar os dados em arquivo por canal
     */
    void initializeFiles() {
        fWriter = new FileWriter[channels];
        writer = new BufferedWriter[channels];
        for (int ch = 0; ch < channels; ch++) { // um arquivo por canal
            try {
                // One appended file per channel per run, named by line, channel and start time; a
                // failed open leaves that slot null.
                fWriter[ch] = new FileWriter("[line" + getLineNumber() + "]" + "[ch" + ch + "]" + timeString + ".txt", true);
                writer[ch] = new BufferedWriter(fWriter[ch]);
                writer[ch].append("Timestamp\tWelroLio RR\tWelroLio RR FIL\tArtifact\tLAP\tPeak RR");
                writer[ch].newLine();
                writer[ch].flush();
                // Sets the register flag for each file that opens.
                protocol.setRegister(true);
            } catch (IOException ex) {
                Logger.getLogger(WaveProcessing.class.getName()).log(Level.SEVERE, null, ex); // registra a exceção de I/O
            }
        }
    }

    /**
     * Método que recebe os dados do microfone conectado. Essa classe estende
     * o componente Swing JPanel e implementa a interface Runnable para dados
     * de áudio. Ela utiliza uma thread para ler do microfone, através da
     * TargetDataLine, os bytes do áudio digitalizado no array de bytes. A
     * amostra de observação é o número de frames que serão plotados por vez.
     *
     * Os dados do array de bytes devem ser divididos em canais individuais para
     * análise. Cada canal ocupa dois bytes (16 bits) dentro de cada frame de
     * frameSize bytes.
     */
    public WaveProcessing(TargetDataLine line, int lineNumber) {

        this.line = line; // recebe a linha do microfone
        setLineNumber(lineNumber);
        try {
            if (line.isControlSupported(null)) {
            }
            line.open(); // abre o microfone
            line.start(); // inicia a captura
            AudioFormat af = line.getFormat();
            channels = af.getChannels();
            frameSize = af.getFrameSize(); // obtém-se a informação de bytes por frame (binário)
            // Half of the full scale, e.g. 32768 for 16-bit samples.
            offset = (int) Math.pow(2, af.getSampleSizeInBits()) / 2; // obtém-se a informação de valor de referência (centro do sinal)

        } catch (LineUnavailableException lue) {
            Logger.getLogger(WaveProcessing.class.getName()).log(Level.SEVERE, null, lue); // registra a falha da linha de áudio
        }
        
        

        initializeArrays();
        // Arrays and files are sized by channels, which stays 0 if the line cannot be opened.
        initializeFiles();
        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent me) {
                for (int ch = 0; ch < channels; ch++) {
                    try {
                        // A click writes a header whose lap column is the lap count before it is
                        // incremented.
                        writer[ch].append("Timestamp\tWelroLio RR\tWelroLio RR FIL\tArtifact\t" + (lap++) + "\tPeak RR");
                        writer[ch].newLine();
                        writer[ch].flush();
                    } catch (IOException ex) {
                        Logger.getLogger(WaveProcessing.class.getName()).log(Level.SEVERE, null, ex);
                    }
                }
            }
        });

    }

    /**
     * Inicia a Thread responsável por realizar as operações (TargetDataLine()
     * lowPass, FFT e recursos gráficos em geral)
     */
    public void start() {
        Thread t = new Thread(this);
        startTime = System.currentTimeMillis();
        t.start(); // inicia a thread

    }

    /**
     * Método que incrementa o ganho, voltando a 1 após MAX_GAIN, caso seja
     * selecionado como parâmetro para repetição de loop
     */
    void iterateGain() {
        // Gain cycles 1..MAX_GAIN; a value above MAX_GAIN keeps increasing.
        if (gain == MAX_GAIN) {
            gain = 1;
        } else {
            gain++;
        }
        setGain(gain);
    }

    public void setSamplingSize(int sampleSize) {
        // Needs frameSize, so call it after the constructor and before start.
        b = new byte[sampleSize * frameSize]; // configura o tamanho da amostra de dados
        WaveProcessing.sampleSize = sampleSize;
    }

    public void setScrollStep(int step) {
        this.scrollStep = step;
    }

    public void setZoomStep(int step) {
        this.zoomStep = step;
    }

    public void setGain(int gain) {
        this.gain = gain;
        this.lastGainChange = System.currentTimeMillis(); // pega o tempo em milissegundos atual
    }

    public void setGainLoop(boolean loopGain) {
        this.loopGain = loopGain;
    }

    public void setLissajous(boolean lissajous) {
        this.lissajous = lissajous;
    }

    public void setGradientGain(int gradientGain) {
        this.gradientGain = gradientGain;
    }

    public void setFadeRate(int fadeRate) {
        this.fadeRate = fadeRate;
    }

    public void setForceMono(boolean forceMono) {
        this.forceMono = forceMono;
    }

    public void setLineNumber(int lineNumber) {
        this.lineNumber = lineNumber;
    }

    public int getLineNumber() {
        return lineNumber;
    }

    public void run() {
        while (line != null) { // enquanto existir linha do microfone
            try {
                // Blocks until the buffer is full; the loop never ends because line is not
                // cleared.
                byte[] data = new byte[sampleSize * frameSize];
                line.read(data, 0, sampleSize * frameSize); // faz a leitura da amostra * tamanho do frame na linha (binário)
                b = data; // o desenho só recebe amostras completas
                repaint(); // redesenha o gráfico em tempo real
                Thread.sleep(5); // taxa de atualização de 5ms

            } catch (Exception ie) {
            }
        }
    }

    /* (non-Javadoc)
     * @see javax.swing.JComponent#paintComponent(java.awt.Graphics)
     */
    public void paintComponent(Graphics g) {
        g = g.create(); // cópia própria, liberada no fim
        byte[] b = this.b; // a última amostra completa, mesmo que o leitor entregue outra

        // caso o valor da escala de gradiente seja inferior a 1 o mesmo recebe um décimo da largura
        gradientScaling = (gradientScaling < 1 ? getWidth() / 10 : gradientScaling);

        // verifica se o gráfico já existe, caso seja necessário, cria-o
        if (biMainTrace == null || biMainTrace.getWidth() != getWidth() || biMainTrace.getHeight() != getHeight()) {
            biMainTrace = (BufferedImage) createImage(getWidth(), getHeight());
            Graphics2D g1 = biMainTrace.createGraphics(); // cria o gráfico baseado no tamanho do componente JPanel
            g1.setColor(Color.black);
            g1.fillRect(0, 0, getWidth(), getHeight());

            biOldTraces = (BufferedImage) createImage(getWidth(), getHeight());
            Graphics2D g2 = biOldTraces.createGraphics();
            g2.setColor(Color.black);
            g2.fillRect(0, 0, getWidth(), getHeight());
        }

        Graphics2D g1 = biMainTrace.createGraphics();

        // Starts from the faded, shifted previous frame so older traces persist as a trail.
        g1.drawImage(biOldTraces, 0, 0, this);

        // With forceMono only the first channel of the line is processed and drawn.
        int channels = forceMono ? Math.min(this.channels, 1) : this.channels;
        GeneralPath[] gp;
        int paths = 3; // caminhos por canal
        gp = new GeneralPath[channels * paths]; // com forceMono, channels já é um único canal
        
        for (int i = 0; i < channels * paths; i++) {
            // The second argument is only the initial capacity.
            gp[i] = new GeneralPath(GeneralPath.WIND_EVEN_ODD, sampleSize); // número de pontos da amostra
            if (lissajous) {
                gp[i].moveTo(getWidth() / 2, getHeight() / 2); // define o centro para plotar o gráfico
            } else {
                gp[i].moveTo(0, 0);
            }
        }

        float lastVal[] = null;

        float level = 0;
        int count = 0;

        float[][] signal = new float[channels][sampleSize]; // linhas pelo número de canais, amostra de coluna

        for (int s = 0; s < sampleSize; s++) { // lê a amostra frame a frame
            byte[] audioBytes = new byte[frameSize]; // bytes de um frame
            for (int i = 0; i < frameSize; i++) {
                audioBytes[i] = b[s * frameSize + i]; // copia os bytes do frame atual
            }
            float[] audioSignal = frameToSignedfloats(audioBytes);

            if (lastVal == null) {
                lastVal = audioSignal;
            }

            // Also sums the absolute level used by the level bar, over every channel and frame.
            for (int ch = 0; ch < channels; ch++) { // por canal
                level += audioSignal[ch] > 0 ? audioSignal[ch] : -audioSignal[ch]; // soma o valor absoluto

                count++; // quantidade de valores somados
                
                signal[ch][s] = audioSignal[ch];

            }
            
            lastVal = audioSignal;
        }
        // Each channel goes through squared-window sum, moving-average difference, squared-window
        // sum again and a differencing stage, in that order, before peak detection.
        for(int i = 0; i < channels; i++){
            signal[i] = lowPass(signal[i], signal[i].length); // calcula lowPass
            signal[i] = highPass(signal[i], signal[i].length); // calcula highPass
            signal[i] = lowPass(signal[i], signal[i].length); // calcula lowPass
            signal[i] = filter(signal[i]);
            
            max[i] = Statistics.max(signal[i]);
            
            if(max[i] > threshold[i]){
                // Looks for the first position above the old threshold, before the threshold is
                // updated below.
                int currentPeakPos = Statistics.indexAtFirstMax(signal[i], threshold[i]); // busca o primeiro pico da curva maior que o threshold por canal 
                
                // frameCount starts at 1; the average is reset to the latest max after five peaks,
                // so the threshold follows about the last five peak maxima.
                frameCount[i]++;
                thresholdAvarage[i] += max[i];
                // The threshold is a third of the recent average maximum, e.g. maxima averaging
                // 0.9 give 0.3.
                threshold[i] = (thresholdAvarage[i] / frameCount[i]) / 3f; // calcula a média para o threshold a ser detectado
                
                if(frameCount[i] > 5){
                    thresholdAvarage[i] = max[i];
                    frameCount[i] = 1;
                }
                
                // Distance in samples from the previous peak to the start of this window: the rest
                // of the previous window after its peak plus one full window for each window that
                // had no peak. The constant 16384 is the window length this arithmetic assumes; it
                // matches the FFT size used below, not the sampleSize field.
                float distanceToLastPeak = (16384 - lastPeakPos[i]) + 16384 * windowPassCount[i];
                
                // Example: previous peak at 10000, one empty window, current peak at 2000 gives
                // (16384 - 10000) + 16384 + 2000 = 24768 samples, about 562 ms at 44100 Hz.
                peakDistance[i] = distanceToLastPeak + currentPeakPos;
                
                // Peaks closer than 0.3 s (13230 samples at 44100 Hz) do not count as a beat;
                // their distance is carried in restinho so the next accepted peak measures from
                // the last accepted one.
                if(peakDistance[i] / 44100f > 0.3f){
                    try {
                        // Adds the distance carried over from the rejected close peaks before
                        // converting to milliseconds.
                        peakDistance[i] += restinho[i];
                        // Converts samples to milliseconds assuming 44100 Hz, whatever rate the
                        // line was opened with.
                        rr[i] = peakDistance[i] / 44100f * 1000;
                        
                        // Only RR values between 300 and 1500 ms are kept; anything else resets
                        // both published RR values to 0.
                        if (rr[i] < 1500 && rr[i] > 300) {
                            // acumula os RR; a comparação só é feita após as 5 primeiras
                            rr_acum[i]+=rr[i];
                            rr_acum_counter[i]++;
                            
                            // The first five plausible RR values only feed rr_acum and are not
                            // published; rr_acum and its counter start at 1, so the running mean
                            // is slightly biased.
                            if (rr_acum_counter[i]>5) {
                            // A beat is published only if it is within 150 ms of the previous
                            // accepted RR; otherwise lrr is pulled toward the running mean and
                            // both sides are zeroed.
                            if (Math.abs(rr[i] - lrr[i]) < 150) {
                                // Channel 0 feeds the left values of the protocol and channel 1
                                // the right values; any further channels are only written to file.
                                if (i==0) {
                                    protocol.setLeftRR(Math.round(rr[i]));
                                    protocol.setLeftTimestamp(new Timestamp(new Date().getTime()).toString());

                                    String artifacts = ""; // grava os artefatos como string
                                    // The artifact check starts once more than 10 values are
                                    // accumulated; before that, only RR between 300 and 1200 ms
                                    // seeds the accumulator.
                                    if (protocol.getLeftAccumulator().size() > 10) {
                                        // artefato: RR afastado da média acumulada
                                        if (Math.abs(
                                                        welrolio.com.sdk.aquisitor.Statistics.mean(
                                                        protocol.getLeftAccumulator())
                                                        - protocol.getLeftRR()) > Math.abs(
                                                        welrolio.com.sdk.aquisitor.Statistics.mean(
                                                        protocol.getLeftAccumulator())
                                                        * protocol.getFilterThreshold())) {
                                            
                                            artifacts = String.valueOf(protocol.getLeftRR());
                                            // An artifact is replaced by the rounded accumulator
                                            // mean, and that mean value is what gets accumulated
                                            // and stored.
                                            protocol.setLeftRR(Math.round( welrolio.com.sdk.aquisitor.Statistics.mean(
                                                    protocol.getLeftAccumulator())));
                                            leftArtCount++;
                                            // After more than three artifacts in a row the
                                            // accumulator is cleared, so the check restarts from a
                                            // fresh baseline.
                                            if (leftArtCount > 3) {
                                                protocol.getLeftAccumulator().removeAllElements();
                                            }
                                        } else {
                                            artifacts = "";
                                            leftArtCount = 0;
                                        }
                                        protocol.getLeftAccumulator().add((float) protocol.getLeftRR());
                                        protocol.getLdata().add(protocol.getLeftRR() / 1000d);
                                        protocol.getLtime().add((double)new Date().getTime());
                                        protocol.setLeftCoherence(welrolio.com.sdk.aquisitor.Statistics.coherence(protocol.getLdata(), protocol.getLtime()));
                                    } else if (protocol.getLeftRR() > 300 && protocol.getLeftRR() < 1200) {
                                        protocol.getLeftAccumulator().add((float) protocol.getLeftRR());
                                    }
                                }
                                else if (i==1) {
                                    protocol.setRightRR(Math.round(rr[i]));
                                    protocol.setRightTimestamp(new Timestamp(new Date().getTime()).toString());
                                    String artifacts = ""; // grava os artefatos como string
                                    if (protocol.getRightAccumulator().size() > 10) {
                                        // artefato: RR afastado da média acumulada
                                        if (Math.abs(welrolio.com.sdk.aquisitor.Statistics.mean(protocol.getRightAccumulator()) - protocol.getRightRR()) > Math.abs(welrolio.com.sdk.aquisitor.Statistics.mean(protocol.getRightAccumulator()) * protocol.getFilterThreshold())) {
                                            artifacts = String.valueOf(protocol.getRightRR());
                                            protocol.setRightRR(Math.round(welrolio.com.sdk.aquisitor.Statistics.mean(protocol.getRightAccumulator())));
                                            rightArtCount++;
                                            if (rightArtCount > 3) {
                                                protocol.getRightAccumulator().removeAllElements();
                                            }
                                        } else {
                                            artifacts = "";
                                            rightArtCount = 0;
                                        }
                                        protocol.getRightAccumulator().add((float) protocol.getRightRR());
                                        // The right channel keeps its own series in Rdata and
                                        // Rtime.
                                        protocol.getRdata().add(protocol.getRightRR() / 1000d);
                                        protocol.getRtime().add((double)new Date().getTime());
                                        protocol.setRightCoherence(welrolio.com.sdk.aquisitor.Statistics.coherence(protocol.getRdata(), protocol.getRtime()));
                                    } else if (protocol.getRightRR() > 300 && protocol.getRightRR() < 1200) {
                                        protocol.getRightAccumulator().add((float) protocol.getRightRR());
                                    }
                                } 
                                
                                // Columns follow the header from initializeFiles; the restinho
                                // column is the carried distance in ms and the last column is the
                                // window maximum.
                                writer[i].append(new java.sql.Timestamp(new Date().getTime()).toString() + "\t" + df1.format(rr[i]) + "\t" + df1.format(rr[i]) + "\t" + df1.format((restinho[i] / 44100f) * 1000) + "\t" + lap + "\t" + max[i] + "\t");
                                writer[i].newLine();
                                writer[i].flush();
                                lrr[i] = rr[i];
                                
                            }
                            else {
                                lrr[i] = ( rr[i] + rr_acum[i] )/rr_acum_counter[i];
                                protocol.setLeftRR(0);
                                protocol.setRightRR(0);
                            }
                            }
                        }
                        else {
                            
                            System.out.println(rr[i]);
                            
                                 protocol.setLeftRR(0);
                                 protocol.setRightRR(0);
                                
                            
                        }
                
                        
                    } catch (Exception ex) {
                        System.out.println(ex.getMessage());
                    }
                    // A beat was counted, so both the carried distance and the lap counter
                    // restart.
                    restinho[i] = 0;
                    lap = 0;
                } else {
                    restinho[i] = peakDistance[i];
                }
                // The position is kept for the next window's distance, even when the peak was
                // rejected as too close.
                lastPeakPos[i] = currentPeakPos;
                windowPassCount[i] = 0;
                lastPeakDistance[i] = peakDistance[i];
            }
            else {
                if(windowPassCount[i] > 5){
                    // More than five windows without a peak lower the threshold to a tenth of the
                    // average, so a weak signal can be detected again.
                    threshold[i] = (thresholdAvarage[i] / frameCount[i]) / 10f; // se não houver picos por 5 amostras assumo que o sinal é mto baixo e logo
                    thresholdAvarage[i] = threshold[i];// o threshold diminui na mesma proporção, se houver novos picos vai retornar ao patamar anterior automaticamente
                }
                windowPassCount[i]++;
            }
        }
        for (int s = 1; s < sampleSize; s++) {
            for (int ch = 0; ch < channels; ch++) {
                if (lissajous) {
                    addLissajousPoint(gp[ch], s, signal[ch][s], signal[ch][s-1]);
                } else {
                    addTracePoint(gp[ch], s, signal[ch][s]);
                }

            }
        }
        
        try{
            for (int channel = 0; channel<channels; channel++){
            // The FFT path reuses slots channels.. of gp; its points are only added for bins with
            // positive power.
            PhyFFT fFT = new PhyFFT(signal[channel], 1, 16384, 0, 512, 256, false, 1, 1, "Hanning", false, true);
            float[] ffvalues = new float[fFT.getFrequency().length];
            float[] power = new float[fFT.getFrequency().length];
            
                for (int i = 0; i < fFT.getFrequency().length; i++) {
                    if (fFT.getPower()[i] > 0f) {
                        ffvalues[i] = fFT.getFrequency()[i];
                        power[i] = fFT.getPower()[i];

                            if (lissajous) {
                            // The first bin has no previous sample and takes itself.
                            addLissajousPoint(gp[channel+channels], i, signal[channel][i], signal[channel][Math.max(i - 1, 0)]);
                        } else {
                            addTracePoint(gp[channel+channels], i, -power[i] * getHeight() + 0.5f);
                        }
                        
                        
                    }
                    
                }
            }
        }catch(Exception e){
            Logger.getLogger(WaveProcessing.class.getName()).log(Level.SEVERE, null, e);
        }

        g1.setColor(Color.black);
        g1.drawRect(0, 0, getWidth() - 1, getHeight() - 1);

        for (int ch = 0; ch < channels; ch++) {
            
            g1.setColor(chColor[ch]);
            g1.draw(gp[ch]);
            g1.setColor(fftColor[ch]);
            g1.draw(gp[ch + channels]);
            // Index ch + 2 assumes at most three colours beyond the channel count; the third path
            // of each channel follows the first two sets of channels paths.
            g1.setColor(fftColor[ch + 2]);
            g1.draw(gp[ch + 2 * channels]);
            
            // Draws each channel's detection threshold on the same scale as the traces.
            int yScaled = (int) (-threshold[ch] * gain * getHeight() + getHeight() / 2);
            g1.setColor(fftColor[ch]);
            g1.setStroke(new BasicStroke(1f));
            g1.draw(new Line2D.Float(0, yScaled, getWidth() - 1, yScaled));
            
        }

        g1.dispose();
        
        Graphics2D g2 = biOldTraces.createGraphics();

        int lissajousXOffset = (lissajous ? zoomStep * 2 : 0);

        // Copying the frame with a scroll and zoom offset makes each older trace drift and grow.
        g2.drawImage(biMainTrace, -lissajousXOffset / 2, -scrollStep, getWidth() + lissajousXOffset, getHeight() + zoomStep, this); // desenha

        // A translucent black fill fades old traces; a higher fadeRate means shorter trails.
        g2.setColor(new Color(0, 0, 0, fadeRate));
        g2.fillRect(0, 0, getWidth(), getHeight());

        g.drawImage(biMainTrace, 0, 0, this);
        g2.dispose();

        long timeSinceLastGainChange = System.currentTimeMillis() - lastGainChange; // mantém até um determinado tempo a mensagem do valor do ganho quando alterado

        if (timeSinceLastGainChange < 2000) { // 2 seg
            g.setColor(Color.white);
            g.drawString("Ganho: " + gain, 10, 20);
        }
        // With loopGain the gain advances every 4 s, so the label shows for the first 2 s after
        // each change.
        if (loopGain && timeSinceLastGainChange > 4000) {
            iterateGain();
        }

        long timeSinceStart = System.currentTimeMillis() - startTime;
        if (timeSinceStart < 7000) { // mantém até um determinado tempo a mensagem do número da linha que está sendo plotada
            g.setColor(Color.white);
            g.drawString("Linha: " + lineNumber, 10, getHeight() - 10);
        }

        // With no samples count is 0 and the average becomes NaN.
        float averageLevel = level / count;

        if(showText) {
            for (int ch = 0; ch < channels; ch++) {
                g.setColor(chColor[ch]);

                g.drawString("RR: " + df1.format(lrr[ch]), getWidth() - 100, 15*(ch+1));
                g.drawString("Max: " + df.format(max[ch]), getWidth() - 200, 15*(ch+1));
                g.drawString("Threshold: " + df.format(threshold[ch]), getWidth() - 300, 15*(ch+1));
            }
        }


        // scale
        if(showBar){

            Color color = null;
            if(averageLevel > 0.0005) {
                color = Color.white;
            } else if(averageLevel > 0.0002) {
                color = Color.yellow;
            } else {
                color = Color.red;
            }

            int barWidth = 10;
            int barHeight = 100;
            int pad = 10;
            int startX = (getWidth() - barWidth) - pad;
            int startY = (getHeight() - barHeight) - pad;
            
            g.setColor(new Color(color.getRed(), color.getGreen(), color.getBlue(), 80));

            g.fillRect(startX, startY, barWidth, barHeight);

            // Bar height as a percent of maxLevel, not clamped to the 100 pixel bar.
            int levelHeight = (int)((averageLevel * 100) / maxLevel);
            g.setColor(new Color(0, 255, 0, 90));
            g.fillRect(startX, startY + barHeight - levelHeight, barWidth, levelHeight);
            g.setColor(Color.gray);
            g.drawRect(startX, startY, barWidth, barHeight);
            
        }
        g.dispose();
    }
    int maxLevel = 1;
    
    boolean showText = true;
    boolean showBar = true;
    
    float[] max;
    
    public void setShowText(boolean showText) {
        this.showText = showText;
    }

    public void setShowBar(boolean showBar) {
        this.showBar = showBar;
    }
    ArrayList<Float> allTraceWave = new ArrayList<Float>();

    public void addTracePoint(GeneralPath gp, int sampleProgress, float signalSize) {

        int xScaled = (int) (sampleProgress * ((float) getWidth() / (sampleSize - 1))); // define o ponto X na escala do gráfico
        int yScaled = (int) (signalSize * gain * getHeight() + getHeight() / 2); // define o ponto y na escala do gráfico
        
        gp.lineTo(xScaled, yScaled); // coloca o ponto para plotar
    }

    public void addLissajousPoint(GeneralPath gp, int sampleProgress, float signalSize, float lastSignalSize) {

        float angle = getGradientToAngle(lastSignalSize, signalSize); // pega o ângulo da curva

        int xScaled = (int) ((angle * (2d / Math.PI) * getWidth()) / 4d) + getWidth() / 2; // calcula o ponto X
        int yScaled = (int) (signalSize * gain * getHeight() + getHeight() / 2); // calcula o ponto Y
        
        gp.lineTo(xScaled, yScaled); // coloca o ponto para plotar
    }

    public float getGradientToAngle(float height1, float height2) {
        // The atan keeps the angle within ±π/2, so x stays within a quarter of the width of the
        // centre.
        return (float) Math.atan((height2 - height1) * gradientGain * gradientScaling);
    }

    /**
     * Converte um frame de bytes PCM 16 bits (little-endian) em um valor por canal
     */
    public float[] frameToSignedfloats(byte[] frame) {
        float values[] = new float[channels];
        for (int c = 0; c < channels; c++) {
            // Little-endian 16-bit: the high byte keeps its sign, the low byte is masked to
            // unsigned. Divides by 32678.00, not 32768.
            values[c] = (float) ((frame[c * 2 + 1] * 256
                    + (frame[c * 2] & 0xFF)) / (32678.00));
        }
        return values;
    }

    private float[] processing(float[] values) {
 
        float[] prev = new float[values.length];

            for (int x = 0; x < values.length; x++) {
            }
        return prev;
    }

    
    
    /**
     * Filtro Pa
     */
    public static float[] highPass(float[] sig, int nsamp) {
        float highPass[] = new float[nsamp];
      
        float constant = 1f / M;
        for (int i = 0; i < sig.length; i++) {

            float y1 = 0;
            float y2 = 0;
          
            // With M = 2 the delayed sample is i - 1, i.e. (M + 1) / 2 truncated; negative indices
            // wrap to the end of the array.
            int y2_index = (int) (i - ((M + 1f) / 2f)); 
            
            if (y2_index < 0) {
                y2_index = nsamp + y2_index;
            }
            y2 = sig[y2_index];

            float y1_sum = 0;
            // Averages the last M samples, wrapping around at the start.
            for (int j = i; j > i - M; j--) {
                int x_index = (i - (i - j)); // current sample
                if (x_index < 0) {
                    x_index = nsamp + x_index;
                }
                    y1_sum += sig[x_index];  // sum X samples

            }
            y1 = constant * y1_sum;
            
            // Result is the delayed sample minus the moving average of the last M samples.
            highPass[i] = y2 - y1;
        }
        return highPass;
    }

    /**
     * Soma negativa dos quadrados numa janela de 30 amostras, com volta ao início do array
     */
    public static float[] lowPass(float[] sig, int nsamp) {
        float lowPass[] = new float[nsamp];

        for (int i = 0; i < sig.length; i++) {
            float sum = 0;

            // The window is 30 samples; near the end it wraps to the start, so every output sums
            // exactly 30 squares.
            if (i + 30 < sig.length) {
                for (int j = i; j < i + 30; j++) {

                    float current = sig[j] * sig[j];
         
                    sum += current;
                }
            } else if (i + 30 >= sig.length) {
                int over = i + 30 - sig.length;
                for (int j = i; j < sig.length; j++) {

                    float current = sig[j] * sig[j];
              
                    sum += current;
                }
                for (int j = 0; j < over; j++) {

                    float current = sig[j] * sig[j];
              
                    sum += current;
                }
            }

            // Negated so the energy peaks point upward in screen coordinates, where y grows
            // downward.
            lowPass[i] = -sum;
        }

        return lowPass;
    }

    public static float[] filter(float[] input) {
        float[] prev = new float[input.length];
        for (int i = 1; i < input.length; i++) {
            // The last element stays 0; each value extrapolates the next step scaled by ALPHA
            // (100).
            prev[i - 1] = input[i - 1] + (ALPHA * (input[i] - input[i - 1]));
        }
        return prev;
    }
    
    public static int[] QRS(float[] lowPass, int nsamp) {
        int QRS[] = new int[nsamp];
        float treshold = 0;

        // The starting threshold is the maximum of the first 200 samples; shorter input throws.
        for (int i = 0; i < 200; i++) {
            if (lowPass[i] > treshold) {
                treshold = lowPass[i];
            }
        }
       
        int frame = 250;

        for (int i = 0; i < lowPass.length; i += frame) {

            float max = 0;
            int index;
            
            if (i + frame > lowPass.length) {
                index = lowPass.length;
            } else {
                index = i + frame;
            }

            //get max peek value for frame...
            
            for (int j = i; j < index; j++) {
                if (lowPass[j] > max) {
                    max = lowPass[j];
                }
            }
            boolean added = false;
            
            for (int j = i; j < index; j++) {

                if (lowPass[j] > treshold && added == false) {
                    QRS[j] = 1; // sample for maximum peak
                    added = true;
                } else {
                    QRS[j] = 0;
                }
            }

            //set new threshold
            float gama = Math.random() > 0.5 ? 0.15f : 0.20f;
            float alpha = (float) (0.01 + Math.random() * (0.1 - 0.01));
            treshold = alpha * gama * max + (1 - alpha) * treshold;
        }

        return QRS;
    }

    private float[] logGain(float[] input) {
        float[] prev = new float[input.length];
        for (int i = 0; i < input.length; i++) {
            prev[i] = -(float) Math.log1p(Math.abs(input[i] * 100));
        }
        
        return prev;
    }

    private float[] derivative(float[] f) {
        float[] prev = new float[f.length];

        for (int i = 1; i < f.length ; i++) {
            prev[i] = (100*(f[i] - f[i - 1]));
        }
        return prev;
    }
}
