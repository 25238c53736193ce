// Stand-in for the event's back end (the PHP endpoints under /app/config and /app/php that the app posts to,
// plus the images, photos, pages, PDFs and CSS its data points at). A small HTTP server on 127.0.0.1 that
// answers from the JSON files in stubs/servidor/dados and keeps what the app sends (see Evento).
package servidor;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

public class ServidorEvento {

    private final HttpServer http;
    private final ExecutorService threads;
    private final Evento evento;
    private final Map<String, byte[]> imagens = new HashMap<>();

    private ServidorEvento(int porta, Path dados) throws IOException {
        http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), porta), 0);
        evento = new Evento(dados, url());
        threads = Executors.newCachedThreadPool(r -> { Thread t = new Thread(r, "servidor-evento"); t.setDaemon(true); return t; });
        http.setExecutor(threads);
        http.createContext("/", this::atender);
        http.start();
    }

    /** Starts the server on 127.0.0.1 (porta 0 = a free port), data from -Dservidor.dados or stubs/servidor/dados. */
    public static ServidorEvento iniciar(int porta) {
        try {
            return new ServidorEvento(porta, Paths.get(System.getProperty("servidor.dados", "stubs/servidor/dados")));
        } catch (IOException e) {
            throw new IllegalStateException("servidor nao iniciou: " + e, e);
        }
    }

    public String url() { return "http://127.0.0.1:" + http.getAddress().getPort(); }

    public void parar() { http.stop(0); threads.shutdownNow(); }

    /** Password-recovery e-mails the server "sent" (para, assunto, nomeApp, logo, senha, mensagem). */
    public List<Map<String, String>> emailsEnviados() { return evento.copia(evento.emails); }

    /** Feedback received through app_feedback.php (app, feedback, email, data). */
    public List<Map<String, String>> feedbacks() { return evento.copia(evento.feedbacks); }

    public static void main(String[] args) throws InterruptedException {
        ServidorEvento s = iniciar(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("Servidor do evento em " + s.url() + " (dados: " + System.getProperty("servidor.dados", "stubs/servidor/dados") + ")");
        Thread.currentThread().join();
    }

    // ---------------------------------------------------------------- HTTP

    private void atender(HttpExchange ex) throws IOException {
        try {
            String caminho = ex.getRequestURI().getPath();
            byte[] corpo = ler(ex.getRequestBody());
            Map<String, String> campos = new LinkedHashMap<>();
            Map<String, byte[]> arquivos = new HashMap<>();
            lerForm(ex.getRequestURI().getRawQuery(), campos);
            String tipo = ex.getRequestHeaders().getFirst("Content-Type");
            if (tipo != null && tipo.toLowerCase().startsWith("multipart/")) lerMultipart(corpo, fronteira(tipo), campos, arquivos);
            else lerForm(new String(corpo, StandardCharsets.UTF_8), campos);

            if (caminho.endsWith(".php")) {
                String r = evento.responder(caminho, campos, arquivos.get("userfile"));
                if (r == null) enviar(ex, 404, "text/plain; charset=UTF-8", "nao encontrado".getBytes(StandardCharsets.UTF_8));
                else enviar(ex, 200, "text/html; charset=UTF-8", r.getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] arquivo = null;
            String mime = "application/octet-stream";
            if (caminho.startsWith("/app/imagens/") && caminho.endsWith(".png") && evento.referenciado(caminho)) {
                arquivo = imagem(caminho); mime = "image/png";
            } else if (caminho.endsWith(".css")) {
                arquivo = evento.estilo(); mime = "text/css; charset=UTF-8";
            } else if (caminho.endsWith(".pdf") && evento.referenciado(caminho)) {
                arquivo = pdf(evento.tituloPdf(caminho)); mime = "application/pdf";
            } else if (caminho.endsWith(".html") && evento.referenciado(caminho)) {
                arquivo = evento.pagina(caminho).getBytes(StandardCharsets.UTF_8); mime = "text/html; charset=UTF-8";
            } else if ((arquivo = evento.foto(caminho)) != null) {
                mime = "image/jpeg";
            }
            if (arquivo == null) enviar(ex, 404, "text/plain; charset=UTF-8", "nao encontrado".getBytes(StandardCharsets.UTF_8));
            else enviar(ex, 200, mime, arquivo);
        } catch (Exception e) {
            e.printStackTrace();
            enviar(ex, 500, "text/plain; charset=UTF-8", ("falha: " + e).getBytes(StandardCharsets.UTF_8));
        }
    }

    private static void enviar(HttpExchange ex, int status, String tipo, byte[] corpo) throws IOException {
        ex.getResponseHeaders().set("Content-Type", tipo);
        ex.sendResponseHeaders(status, corpo.length == 0 ? -1 : corpo.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(corpo); }
    }

    private static byte[] ler(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    private static void lerForm(String texto, Map<String, String> campos) throws IOException {
        if (texto == null || texto.isEmpty()) return;
        for (String par : texto.split("&")) {
            if (par.isEmpty()) continue;
            int i = par.indexOf('=');
            String k = i < 0 ? par : par.substring(0, i), v = i < 0 ? "" : par.substring(i + 1);
            campos.put(URLDecoder.decode(k, "UTF-8"), URLDecoder.decode(v, "UTF-8"));
        }
    }

    private static String fronteira(String tipo) {
        Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(tipo);
        return m.find() ? m.group(1).trim() : "";
    }

    private static final Pattern NOME_PARTE = Pattern.compile("[;\\s]name=\"([^\"]*)\"");

    /** Parts are split on the boundary; a part with a filename is a file, the rest are text fields. */
    private static void lerMultipart(byte[] corpo, String fronteira, Map<String, String> campos, Map<String, byte[]> arquivos) {
        byte[] delim = ("--" + fronteira).getBytes(StandardCharsets.ISO_8859_1);
        byte[] fimCab = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        for (int i = indice(corpo, delim, 0); i >= 0; ) {
            int inicio = i + delim.length;
            int prox = indice(corpo, delim, inicio);
            if (prox < 0) break;
            int cab = indice(corpo, fimCab, inicio);
            if (cab >= 0 && cab < prox) {
                String cabecalho = new String(corpo, inicio, cab - inicio, StandardCharsets.ISO_8859_1);
                int fim = prox >= 2 && corpo[prox - 2] == '\r' && corpo[prox - 1] == '\n' ? prox - 2 : prox;
                byte[] dados = Arrays.copyOfRange(corpo, cab + 4, Math.max(cab + 4, fim));
                Matcher m = NOME_PARTE.matcher(cabecalho);
                if (m.find()) {
                    if (cabecalho.contains("filename=")) arquivos.put(m.group(1), dados);
                    else campos.put(m.group(1), texto(dados));
                }
            }
            i = prox;
        }
    }

    /** The app writes text parts with DataOutputStream.writeBytes (Latin-1) although it declares UTF-8: accept both. */
    private static String texto(byte[] dados) {
        try {
            return StandardCharsets.UTF_8.newDecoder().onMalformedInput(CodingErrorAction.REPORT)
                    .onUnmappableCharacter(CodingErrorAction.REPORT).decode(ByteBuffer.wrap(dados)).toString();
        } catch (CharacterCodingException e) {
            return new String(dados, StandardCharsets.ISO_8859_1);
        }
    }

    private static int indice(byte[] a, byte[] alvo, int de) {
        fora:
        for (int i = Math.max(de, 0); i <= a.length - alvo.length; i++) {
            for (int j = 0; j < alvo.length; j++) if (a[i + j] != alvo[j]) continue fora;
            return i;
        }
        return -1;
    }

    // ---------------------------------------------------------------- generated files

    private static final Pattern TAMANHO = Pattern.compile("_(\\d{1,4})x(\\d{1,4})\\.png$");

    /** A solid PNG placeholder; the size comes from a "_LxA" suffix in the name (default 200x200), the colour from the name. */
    private synchronized byte[] imagem(String caminho) throws IOException {
        byte[] png = imagens.get(caminho);
        if (png == null) {
            Matcher m = TAMANHO.matcher(caminho);
            boolean t = m.find();
            int l = t ? Math.min(2000, Math.max(1, Integer.parseInt(m.group(1)))) : 200;
            int a = t ? Math.min(2000, Math.max(1, Integer.parseInt(m.group(2)))) : 200;
            int h = caminho.hashCode();
            imagens.put(caminho, png = png(l, a, 70 + (h & 0x7f), 70 + ((h >> 8) & 0x7f), 70 + ((h >> 16) & 0x7f)));
        }
        return png;
    }

    static byte[] png(int largura, int altura, int r, int g, int b) throws IOException {
        byte[] linha = new byte[1 + largura * 3];
        for (int x = 0; x < largura; x++) { linha[1 + 3 * x] = (byte) r; linha[2 + 3 * x] = (byte) g; linha[3 + 3 * x] = (byte) b; }
        ByteArrayOutputStream z = new ByteArrayOutputStream();
        try (DeflaterOutputStream d = new DeflaterOutputStream(z)) { for (int y = 0; y < altura; y++) d.write(linha); }
        ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
        DataOutputStream h = new DataOutputStream(ihdr);
        h.writeInt(largura); h.writeInt(altura); h.write(new byte[]{8, 2, 0, 0, 0});
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        out.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1a, '\n'});
        bloco(out, "IHDR", ihdr.toByteArray());
        bloco(out, "IDAT", z.toByteArray());
        bloco(out, "IEND", new byte[0]);
        return out.toByteArray();
    }

    private static void bloco(ByteArrayOutputStream out, String tipo, byte[] dados) throws IOException {
        DataOutputStream d = new DataOutputStream(out);
        byte[] t = tipo.getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(t); crc.update(dados);
        d.writeInt(dados.length); d.write(t); d.write(dados); d.writeInt((int) crc.getValue());
    }

    /** A one-page PDF showing the given lines (ASCII, Helvetica). */
    static byte[] pdf(List<String> linhas) {
        StringBuilder texto = new StringBuilder("BT /F1 14 Tf 60 780 Td 18 TL");
        for (String l : linhas) texto.append(" (").append(l.replace("\\", "\\\\").replace("(", "\\(").replace(")", "\\)")).append(") '");
        texto.append(" ET");
        List<String> objs = new ArrayList<>(Arrays.asList(
                "<< /Type /Catalog /Pages 2 0 R >>",
                "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Contents 4 0 R /Resources << /Font << /F1 5 0 R >> >> >>",
                "<< /Length " + texto.length() + " >>\nstream\n" + texto + "\nendstream",
                "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>"));
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n");
        List<Integer> posicoes = new ArrayList<>();
        for (int i = 0; i < objs.size(); i++) {
            posicoes.add(pdf.length());
            pdf.append(i + 1).append(" 0 obj\n").append(objs.get(i)).append("\nendobj\n");
        }
        int xref = pdf.length();
        pdf.append("xref\n0 ").append(objs.size() + 1).append("\n0000000000 65535 f \n");
        for (int p : posicoes) pdf.append(String.format("%010d 00000 n \n", p));
        pdf.append("trailer\n<< /Size ").append(objs.size() + 1).append(" /Root 1 0 R >>\nstartxref\n").append(xref).append("\n%%EOF\n");
        return pdf.toString().getBytes(StandardCharsets.US_ASCII);
    }
}
