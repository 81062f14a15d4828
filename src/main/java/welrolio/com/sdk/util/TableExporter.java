package welrolio.com.sdk.util;

/**
 * Exportador de tabelas do CaptureWaveHeart; o painel só o cria.
 */
public class TableExporter {
}
