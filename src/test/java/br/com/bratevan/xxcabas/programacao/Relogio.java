/*
 * Shifts the time seen by the JDK's date classes by rewriting their bytecode inside the running
 * test JVM. ajustar stores the offset and, until the agent reports itself installed, writes a
 * manifest-only agent jar and starts a second JVM whose main loads that jar into this process.
 * agentmain then registers a transformer built on deslocar and retransforms the classes in
 * CLASSES. After that, later ajustar or voltar calls only rewrite the offset property.
 */
package br.com.bratevan.xxcabas.programacao;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.instrument.ClassFileTransformer;
import java.lang.instrument.Instrumentation;
import java.security.ProtectionDomain;
import java.util.List;
import java.util.jar.JarOutputStream;
import java.util.jar.Manifest;

import org.objectweb.asm.ClassReader;
import org.objectweb.asm.ClassVisitor;
import org.objectweb.asm.ClassWriter;
import org.objectweb.asm.MethodVisitor;
import org.objectweb.asm.Opcodes;

/**
 * The test's clock. The app reads the time through java.util.Calendar / Date, which Robolectric does not
 * shadow, so an agent (attached from a child JVM) makes their System.currentTimeMillis() calls add the
 * shift kept in the system property "relogio.deslocamento". voltar() restores the real time.
 */
public class Relogio {
    /**
     * Names use slashes, the form the transformer receives; System.currentTimeMillis called
     * outside these classes still gives the real time.
     */
    static final List<String> CLASSES = List.of("java/util/Date", "java/util/Calendar", "java/util/GregorianCalendar",
            "sun/util/locale/provider/CalendarProviderImpl");

    public static void ajustar(long instante) throws Exception {
        // Offset is the wanted instant minus now: instante 1000000 with now at 400000 stores
        // 600000, so a rewritten call made 10 ms later returns 1000010.
        System.setProperty("relogio.deslocamento", String.valueOf(instante - System.currentTimeMillis()));
        if (System.getProperty("relogio.instalado") != null) return;
        File jar = File.createTempFile("relogio", ".jar");
        jar.deleteOnExit();
        Manifest m = new Manifest();
        m.getMainAttributes().putValue("Manifest-Version", "1.0");
        m.getMainAttributes().putValue("Agent-Class", Relogio.class.getName());
        // Without it the JVM refuses the retransformClasses call in agentmain.
        m.getMainAttributes().putValue("Can-Retransform-Classes", "true");
        new JarOutputStream(new FileOutputStream(jar), m).close();
        // A separate JVM does the attach because a JVM may not attach to itself by default; it
        // gets this process's pid and the jar path.
        Process p = new ProcessBuilder(System.getProperty("java.home") + "/bin/java", "-cp", System.getProperty("java.class.path"),
                Relogio.class.getName(), String.valueOf(ProcessHandle.current().pid()), jar.getPath()).inheritIO().start();
        if (p.waitFor() != 0 || System.getProperty("relogio.instalado") == null) throw new IllegalStateException("relógio não instalado");
    }

    public static void voltar() {
        System.setProperty("relogio.deslocamento", "0");
    }

    /** Runs in the child JVM: attaches the agent to the test's JVM. */
    public static void main(String[] a) throws Exception {
        com.sun.tools.attach.VirtualMachine vm = com.sun.tools.attach.VirtualMachine.attach(a[0]);
        vm.loadAgent(a[1]);
        vm.detach();
    }

    /**
     * Stops a second load of the agent from adding another transformer, which would add the offset
     * twice after each call.
     */
    private static boolean instalado;

    public static synchronized void agentmain(String args, Instrumentation inst) throws Exception {
        if (!instalado) {
            instalado = true;
            inst.addTransformer(new ClassFileTransformer() {
                @Override
                public byte[] transform(Module mod, ClassLoader l, String nome, Class<?> c, ProtectionDomain d, byte[] bytes) {
                    return CLASSES.contains(nome) ? deslocar(bytes) : null;
                }
            }, true);
            for (String c : CLASSES) inst.retransformClasses(Class.forName(c.replace('/', '.')));
        }
        System.setProperty("relogio.instalado", "sim");
    }

    /** After each System.currentTimeMillis(): + Long.getLong("relogio.deslocamento", 0). */
    static byte[] deslocar(byte[] classe) {
        // COMPUTE_MAXS sizes the deeper stack the added code needs; no branches are added, so the
        // existing frames stay valid.
        ClassWriter w = new ClassWriter(ClassWriter.COMPUTE_MAXS);
        new ClassReader(classe).accept(new ClassVisitor(Opcodes.ASM9, w) {
            @Override
            public MethodVisitor visitMethod(int acc, String n, String desc, String sig, String[] exc) {
                return new MethodVisitor(Opcodes.ASM9, super.visitMethod(acc, n, desc, sig, exc)) {
                    @Override
                    public void visitMethodInsn(int op, String dono, String metodo, String d, boolean itf) {
                        super.visitMethodInsn(op, dono, metodo, d, itf);
                        if (dono.equals("java/lang/System") && metodo.equals("currentTimeMillis")) {
                            super.visitLdcInsn("relogio.deslocamento");
                            super.visitInsn(Opcodes.LCONST_0);
                            // Stack goes [millis, name, 0L] → getLong → [millis, Long] → longValue
                            // → LADD → [millis + offset]; the property is read on every call, so a
                            // new offset applies at once, and a missing or non-numeric value adds
                            // 0.
                            super.visitMethodInsn(Opcodes.INVOKESTATIC, "java/lang/Long", "getLong", "(Ljava/lang/String;J)Ljava/lang/Long;", false);
                            super.visitMethodInsn(Opcodes.INVOKEVIRTUAL, "java/lang/Long", "longValue", "()J", false);
                            super.visitInsn(Opcodes.LADD);
                        }
                    }
                };
            }
        }, 0);
        return w.toByteArray();
    }
}
