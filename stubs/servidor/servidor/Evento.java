// Part of the stand-in for the event's back end: the event's tables, loaded from the JSON files in
// stubs/servidor/dados, plus everything the app sends during the run (attendees and their photos, profile
// and interest changes, likes, ratings, questions, votes, feedback, password-recovery e-mails).
// Each PHP endpoint is answered in the shape the app parses.
package servidor;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Normalizer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;

class Evento {

    private static final int NOTICIAS_POR_PAGINA = 5;
    private static final String[] CAMPOS_USUARIO = {"id", "nome", "emaillogin", "senha", "tipologin", "idFB", "foto",
            "empresa", "cargo", "site", "telefone", "cidade", "pais", "infosadicionais"};
    /** user field <- form field sent by registration and profile screens */
    private static final String[][] CAMPOS_CADASTRO = {{"nome", "nomeAndroid"}, {"empresa", "empresaAndroid"},
            {"cargo", "cargoAndroid"}, {"telefone", "telefoneAndroid"}, {"site", "site"}, {"cidade", "cidadeAndroid"},
            {"pais", "paisAndroid"}, {"infosadicionais", "infosadicionaisAndroid"}};

    private final ObjectMapper json = new ObjectMapper();
    private final Path dados;
    private final String base;
    private final StringBuilder textoDados = new StringBuilder();
    private final Map<String, ArrayNode> tabelas = new HashMap<>();
    private final ArrayNode noticias, programa, palestrantes, expositores, visitantes, perguntas, votacoes;
    private final JsonNode produtos;
    private final byte[] estilo;
    private final Map<String, Set<String>> curtidasPrograma = new LinkedHashMap<>(); // programme id -> visitor ids
    private final Map<String, List<Integer>> avaliacoes = new HashMap<>();           // programme id -> ratings
    private final Map<String, String> votos = new HashMap<>();                       // "ballot|visitor" -> item id
    private final Map<String, byte[]> fotos = new HashMap<>();                       // "/app/<pasta>/fotos/<id>.jpg"
    final List<Map<String, String>> emails = new ArrayList<>(), feedbacks = new ArrayList<>();
    private int mudancasUsuarios;
    private final Random sorteio = new Random();

    Evento(Path dados, String base) throws IOException {
        this.dados = dados;
        this.base = base;
        for (String t : new String[]{"atualizacoes", "menuapp", "telainicial", "conteudo", "patrocinadores", "banners",
                "cursos_visitas", "trabalhos", "notificacoes"}) tabelas.put(t, (ArrayNode) carregar(t));
        noticias = (ArrayNode) carregar("noticias");
        programa = (ArrayNode) carregar("programa");
        palestrantes = (ArrayNode) carregar("palestrantes");
        expositores = (ArrayNode) carregar("expositores");
        produtos = carregar("produtos");
        visitantes = (ArrayNode) carregar("visitantes");
        perguntas = (ArrayNode) carregar("perguntas");
        votacoes = (ArrayNode) carregar("votacao");
        estilo = Files.readAllBytes(dados.resolve("estilo.css"));
        for (JsonNode s : programa) {
            Set<String> c = new LinkedHashSet<>();
            for (JsonNode v : s.path("curtidoPor")) c.add(v.asText());
            curtidasPrograma.put(s.path("id").asText(), c);
        }
        for (JsonNode b : votacoes)
            for (JsonNode v : b.path("votos")) votos.put(b.path("id_votacao").asText() + "|" + v.path("id_usuario").asText(), v.path("id").asText());
    }

    private JsonNode carregar(String nome) throws IOException {
        String texto = new String(Files.readAllBytes(dados.resolve(nome + ".json")), StandardCharsets.UTF_8).replace("{base}", base);
        textoDados.append(texto);
        return json.readTree(texto);
    }

    synchronized String responder(String caminho, Map<String, String> p, byte[] foto) throws IOException {
        String condicao = v(p, "condicao");
        switch (caminho) {
            case "/app/config/buscasSimples.php": return buscaSimples(v(p, "tabela"));
            case "/app/config/noticias2018.php": return noticias(condicao, p);
            case "/app/config/programacao2018.php": return programacao();
            case "/app/config/expositores2018.php": return expositores();
            case "/app/config/visitantes2018.php": return visitantes(condicao, p, foto);
            case "/app/config/perguntas2018.php": return perguntas(condicao, p);
            case "/app/config/curtirPrograma.php": return curtirPrograma(condicao, p);
            case "/app/config/avaliacao_atividades2018.php": return avaliacao(condicao, p);
            case "/app/config/emailAutomatico_pt.php": return recuperarSenha(p);
            case "/app/config/app_feedback.php": return feedback(p);
            case "/app/php/votacao.php": return votacao(condicao, p);
            default: return null;
        }
    }

    // ---------------------------------------------------------------- tables

    /** tabela = xxcabas_<name>; the ListaUsuarios version grows with every profile change so clients re-read the attendees. */
    private String buscaSimples(String tabela) throws IOException {
        String nome = tabela.startsWith("xxcabas_") ? tabela.substring("xxcabas_".length()) : tabela;
        if (nome.equals("atualizacoes_android")) {
            ArrayNode r = json.createArrayNode();
            ObjectNode lista = null;
            for (JsonNode a : tabelas.get("atualizacoes")) {
                ObjectNode c = a.deepCopy();
                if (c.path("NomeTabela").asText().equals("ListaUsuarios")) lista = c; else r.add(c);
            }
            if (lista != null) r.add(lista.put("AtualizacaoNumero", String.valueOf(num(lista.path("AtualizacaoNumero").asText()) + mudancasUsuarios)));
            return texto(r);
        }
        ArrayNode t = nome.equals("atualizacoes") ? null : tabelas.get(nome);
        return t == null ? "[]" : texto(t);
    }

    /** Newest first, NOTICIAS_POR_PAGINA from limiteInicial; likes are anonymous counters. */
    private String noticias(String condicao, Map<String, String> p) throws IOException {
        if (condicao.equals("buscar")) {
            List<JsonNode> l = lista(noticias);
            l.sort((a, b) -> b.path("data").asText().compareTo(a.path("data").asText()));
            int de = Math.min(Math.max(0, num(v(p, "limiteInicial"))), l.size());
            return texto(json.createArrayNode().addAll(l.subList(de, Math.min(de + NOTICIAS_POR_PAGINA, l.size()))));
        }
        if (!condicao.equals("curtir") && !condicao.equals("descurtir")) return "condicao desconhecida";
        ObjectNode n = achar(noticias, "id", v(p, "id_noticia"));
        if (n == null) return "noticia nao encontrada";
        int c = Math.max(0, num(n.path("curtidas").asText()) + (condicao.equals("curtir") ? 1 : -1));
        n.put("curtidas", String.valueOf(c));
        return "sucesso" + c;
    }

    /** One row per programme item and speaker (the join of programme, relation and speaker tables). */
    private String programacao() throws IOException {
        ArrayNode r = json.createArrayNode();
        for (JsonNode s : programa) {
            ObjectNode linha = s.deepCopy();
            linha.remove(Arrays.asList("palestrantes", "curtidoPor"));
            linha.put("curtidas", String.valueOf(curtidasPrograma.get(s.path("id").asText()).size()));
            if (s.path("palestrantes").size() == 0) r.add(comPalestrante(linha, null, ""));
            for (JsonNode rel : s.path("palestrantes"))
                r.add(comPalestrante(linha, achar(palestrantes, "id", rel.path("id").asText()), rel.path("tipo").asText()));
        }
        return texto(r);
    }

    private ObjectNode comPalestrante(ObjectNode linha, JsonNode pal, String tipo) {
        ObjectNode l = linha.deepCopy();
        for (String c : new String[]{"nome", "empresa", "email", "minicv", "minicvEn", "foto"}) l.put(c, pal == null ? "" : pal.path(c).asText());
        l.put("idpales", pal == null ? "" : pal.path("id").asText());
        l.put("tipopales", pal == null ? "" : tipo);
        return l;
    }

    /** Exhibitors with their categories (products table) joined as "A|B|". */
    private String expositores() throws IOException {
        ArrayNode r = json.createArrayNode();
        for (JsonNode e : expositores) {
            ObjectNode o = e.deepCopy();
            o.remove("categorias");
            StringBuilder pt = new StringBuilder(), en = new StringBuilder();
            for (JsonNode c : e.path("categorias")) {
                JsonNode prod = produtos.path(c.asText());
                if (prod.isMissingNode()) continue;
                pt.append(prod.path("nome").asText()).append('|');
                en.append(prod.path("nomeEn").asText()).append('|');
            }
            r.add(o.put("produtos", pt.toString()).put("produtosEn", en.toString()));
        }
        return texto(r);
    }

    // ---------------------------------------------------------------- attendees

    private String visitantes(String condicao, Map<String, String> p, byte[] foto) throws IOException {
        switch (condicao) {
            case "buscaCadastroLogin": {
                ObjectNode u = porEmail(v(p, "emaillogin"));
                String senha = v(p, "senha");
                return u != null && !senha.isEmpty() && senha.equals(u.path("senha").asText()) ? emLista(publico(u)) : "";
            }
            case "verificaCadastroFB": {
                String idFB = v(p, "idFB");
                for (JsonNode u : visitantes)
                    if (!idFB.isEmpty() && idFB.equals(u.path("idFB").asText())
                            || u.path("tipologin").asText().equals("FB") && mesmoEmail(u, v(p, "emaillogin"))) return emLista(publico(u));
                return "ir para tela Cadastro";
            }
            case "insereCadastro": {
                if (porEmail(v(p, "emaillogin")) != null) return "usuario ja existe";
                String id = String.valueOf(ultimoId() + 1);
                ObjectNode u = visitantes.addObject();
                for (String c : CAMPOS_USUARIO) u.put(c, "");
                u.put("id", id).put("emaillogin", v(p, "emaillogin").trim()).put("senha", v(p, "senha"))
                        .put("tipologin", v(p, "tipologin")).put("idFB", v(p, "idFB"));
                u.putArray("interesses");
                atualizar(u, p, foto);
                return emLista(publico(u));
            }
            case "atualizaUsuarioDados":
            case "atualizaUsuarioInteresses": {
                ObjectNode u = achar(visitantes, "id", v(p, "user_id"));
                if (u == null) return "erro";
                String email = v(p, "emaillogin").trim();
                ObjectNode dono = porEmail(email);
                if (!email.isEmpty() && (dono == null || dono == u)) u.put("emaillogin", email);
                if (!v(p, "senha").isEmpty()) u.put("senha", v(p, "senha"));
                atualizar(u, p, foto);
                mudancasUsuarios++;
                return emLista(publico(u));
            }
            case "buscaUsuario": {
                ObjectNode u = achar(visitantes, "id", v(p, "user_id"));
                if (u == null) return "[]";
                ObjectNode r = json.createObjectNode();
                r.putArray("meuperfil").add(publico(u));
                r.putArray("ultimoid").addObject().put("id", String.valueOf(ultimoId()));
                return emLista(r);
            }
            case "buscaUsuarios": {
                int de = num(v(p, "idrequerido"));
                List<JsonNode> l = new ArrayList<>();
                for (JsonNode u : visitantes) if (num(u.path("id").asText()) > de) l.add(publico(u));
                l.sort(Comparator.comparingInt(u -> num(u.path("id").asText())));
                return texto(json.createArrayNode().addAll(l));
            }
            default: return "condicao desconhecida";
        }
    }

    /** Profile fields, interests ("1|5") and photo: userfile stored here, urlfoto=removeu_foto clears, other urlfoto is kept as given. */
    private void atualizar(ObjectNode u, Map<String, String> p, byte[] foto) {
        for (String[] c : CAMPOS_CADASTRO) if (p.containsKey(c[1])) u.put(c[0], p.get(c[1]));
        if (p.containsKey("strInteressesAndroid")) {
            ArrayNode a = u.putArray("interesses");
            for (String i : p.get("strInteressesAndroid").split("\\|")) if (!i.trim().isEmpty()) a.add(i.trim());
        }
        if (foto != null && foto.length > 0) {
            String pasta = v(p, "pastaapp").replaceAll("[^A-Za-z0-9_]", "");
            String caminho = "/app/" + (pasta.isEmpty() ? "xxcabas" : pasta) + "/fotos/" + u.path("id").asText() + ".jpg";
            fotos.put(caminho, foto);
            u.put("foto", base + caminho + "?v=" + System.currentTimeMillis());
        } else if (p.containsKey("urlfoto")) {
            u.put("foto", p.get("urlfoto").equals("removeu_foto") ? "" : p.get("urlfoto"));
        }
    }

    private ObjectNode publico(JsonNode u) {
        ObjectNode o = u.deepCopy();
        o.remove("senha");
        return o;
    }

    private ObjectNode porEmail(String email) {
        for (JsonNode u : visitantes) if (mesmoEmail(u, email)) return (ObjectNode) u;
        return null;
    }

    private static boolean mesmoEmail(JsonNode u, String email) {
        return !email.trim().isEmpty() && u.path("emaillogin").asText().trim().equalsIgnoreCase(email.trim());
    }

    private int ultimoId() {
        int max = 0;
        for (JsonNode u : visitantes) max = Math.max(max, num(u.path("id").asText()));
        return max;
    }

    // ---------------------------------------------------------------- interaction

    private String perguntas(String condicao, Map<String, String> p) throws IOException {
        String atividade = v(p, "atividade_id");
        if (condicao.equals("inserir")) {
            if (achar(visitantes, "id", v(p, "usuario_id")) == null || v(p, "pergunta").trim().isEmpty()) return "erro";
            perguntas.addObject().put("atividade_id", atividade).put("usuario_id", v(p, "usuario_id"))
                    .put("pergunta", v(p, "pergunta").trim()).put("horario", agora("yyyy-MM-dd HH:mm:ss")).put("status", "pendente");
            return "pergunta enviada";
        }
        if (!condicao.equals("buscar")) return "condicao desconhecida";
        List<JsonNode> l = new ArrayList<>();
        for (JsonNode q : perguntas) {
            ObjectNode u = achar(visitantes, "id", q.path("usuario_id").asText());
            if (u == null || !q.path("atividade_id").asText().equals(atividade)) continue;
            l.add(json.createObjectNode().put("pergunta", q.path("pergunta").asText()).put("nome", u.path("nome").asText())
                    .put("foto", u.path("foto").asText()).put("atividade_id", atividade).put("horario", q.path("horario").asText())
                    .put("status", q.path("status").asText()).put("usuario_id", u.path("id").asText()));
        }
        l.sort(Comparator.comparing(q -> q.path("horario").asText()));
        return texto(json.createArrayNode().addAll(l));
    }

    private String curtirPrograma(String condicao, Map<String, String> p) throws IOException {
        if (condicao.equals("buscar")) {
            ArrayNode r = json.createArrayNode();
            for (Map.Entry<String, Set<String>> e : curtidasPrograma.entrySet())
                r.addObject().put("id", e.getKey()).put("curtidas", String.valueOf(e.getValue().size()));
            return texto(r);
        }
        if (!condicao.equals("curtir") && !condicao.equals("descurtir")) return "condicao desconhecida";
        Set<String> c = curtidasPrograma.get(v(p, "idprograma"));
        if (c == null || v(p, "idvisitante").isEmpty()) return "programa nao encontrado";
        if (condicao.equals("curtir")) c.add(v(p, "idvisitante")); else c.remove(v(p, "idvisitante"));
        return "sucesso" + c.size();
    }

    /** Ratings are anonymous; both operations answer the current average. */
    private String avaliacao(String condicao, Map<String, String> p) {
        if (!curtidasPrograma.containsKey(v(p, "atividade_id"))) return "erro";
        List<Integer> notas = avaliacoes.computeIfAbsent(v(p, "atividade_id"), k -> new ArrayList<>());
        if (condicao.equals("inserir")) {
            int n = num(v(p, "avaliacao"));
            if (n < 1 || n > 5) return "erro";
            notas.add(n);
        } else if (!condicao.equals("buscar")) return "condicao desconhecida";
        return String.format(Locale.US, "%.1f", notas.stream().mapToInt(Integer::intValue).average().orElse(0));
    }

    /** A new password is stored for the attendee and the e-mail that would carry it is kept in the list. */
    private String recuperarSenha(Map<String, String> p) {
        ObjectNode u = porEmail(v(p, "emaillogin"));
        if (u == null) return "Nao encontrado";
        StringBuilder senha = new StringBuilder();
        for (int i = 0; i < 8; i++) senha.append("abcdefghjkmnpqrstuvwxyz23456789".charAt(sorteio.nextInt(31)));
        u.put("senha", senha.toString());
        Map<String, String> e = new LinkedHashMap<>();
        e.put("para", u.path("emaillogin").asText());
        e.put("assunto", v(p, "assunto"));
        e.put("nomeApp", v(p, "nomeApp"));
        e.put("logo", v(p, "logo"));
        e.put("senha", senha.toString());
        e.put("mensagem", "Olá, " + u.path("nome").asText() + ". Sua nova senha para o aplicativo " + v(p, "nomeApp") + " é " + senha + ".");
        emails.add(e);
        return "Enviado";
    }

    private String feedback(Map<String, String> p) {
        Map<String, String> f = new LinkedHashMap<>();
        for (String c : new String[]{"app", "feedback", "email"}) f.put(c, v(p, c));
        f.put("data", agora("yyyy-MM-dd HH:mm:ss"));
        feedbacks.add(f);
        return "feedback inserido";
    }

    /** Active ballots, one row per item, javotou telling whether this attendee already voted in that ballot. */
    private String votacao(String condicao, Map<String, String> p) throws IOException {
        String usuario = v(p, "id_usuario");
        if (condicao.equals("buscar")) {
            ArrayNode r = json.createArrayNode();
            for (JsonNode b : votacoes) {
                if (!b.path("ativo").asText().equals("S")) continue;
                String idv = b.path("id_votacao").asText();
                for (JsonNode item : b.path("itens")) {
                    ObjectNode o = item.deepCopy();
                    for (String c : new String[]{"id_votacao", "sessao", "avaliacao", "mostrar_resultados", "ativo"}) o.put(c, b.path(c).asText());
                    r.add(o.put("javotou", votos.containsKey(idv + "|" + usuario) ? "S" : "N"));
                }
            }
            return texto(r);
        }
        if (!condicao.equals("votar")) return "condicao desconhecida";
        ObjectNode b = achar(votacoes, "id_votacao", v(p, "id_votacao"));
        if (b == null || !b.path("ativo").asText().equals("S") || achar((ArrayNode) b.path("itens"), "id", v(p, "id")) == null
                || achar(visitantes, "id", usuario) == null) return "erro";
        return votos.putIfAbsent(v(p, "id_votacao") + "|" + usuario, v(p, "id")) == null ? "voto registrado" : "voto ja registrado";
    }

    // ---------------------------------------------------------------- files named by the data

    boolean referenciado(String caminho) { return textoDados.indexOf(base + caminho) >= 0; }

    byte[] estilo() { return estilo; }

    synchronized byte[] foto(String caminho) { return fotos.get(caminho); }

    List<String> tituloPdf(String caminho) {
        for (JsonNode t : tabelas.get("trabalhos"))
            if (t.path("pdf").asText().equals(base + caminho)) {
                List<String> l = new ArrayList<>(Arrays.asList(ascii(t.path("titulo").asText()), ascii(t.path("autores").asText()), ""));
                StringBuilder linha = new StringBuilder();
                for (String palavra : ascii(t.path("resumo").asText()).split(" ")) {
                    if (linha.length() + palavra.length() > 70) { l.add(linha.toString().trim()); linha.setLength(0); }
                    linha.append(palavra).append(' ');
                }
                l.add(linha.toString().trim());
                return l;
            }
        return Arrays.asList(ascii(caminho.substring(caminho.lastIndexOf('/') + 1)));
    }

    String pagina(String caminho) {
        String nome = caminho.substring(caminho.lastIndexOf('/') + 1).replace(".html", "").replace('_', ' ');
        return "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>" + nome + "</title>"
                + "<link rel=\"stylesheet\" href=\"/app/estilo.css\"></head><body><h1>" + nome + "</h1>"
                + "<p>Página " + nome + " do Encontro de Hidrogeologia 2018.</p></body></html>";
    }

    synchronized List<Map<String, String>> copia(List<Map<String, String>> l) {
        List<Map<String, String>> r = new ArrayList<>();
        for (Map<String, String> m : l) r.add(new LinkedHashMap<>(m));
        return r;
    }

    // ---------------------------------------------------------------- helpers

    private static String v(Map<String, String> p, String k) { return p.get(k) == null ? "" : p.get(k); }

    private static int num(String s) {
        try { return Integer.parseInt(s.trim()); } catch (NumberFormatException e) { return 0; }
    }

    private static ObjectNode achar(ArrayNode a, String campo, String valor) {
        for (JsonNode n : a) if (n.path(campo).asText().equals(valor)) return (ObjectNode) n;
        return null;
    }

    private static List<JsonNode> lista(ArrayNode a) {
        List<JsonNode> l = new ArrayList<>();
        a.forEach(l::add);
        return l;
    }

    private String texto(JsonNode n) throws IOException { return json.writeValueAsString(n); }

    private String emLista(JsonNode n) throws IOException { return texto(json.createArrayNode().add(n)); }

    private static String agora(String formato) { return new SimpleDateFormat(formato).format(new Date()); }

    private static String ascii(String s) {
        return Normalizer.normalize(s, Normalizer.Form.NFD).replaceAll("\\p{M}", "").replaceAll("[^\\x20-\\x7e]", "?");
    }
}
