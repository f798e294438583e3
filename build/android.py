#!/usr/bin/env python3
"""Build step run by Maven (exec-maven-plugin, generate-sources).

Maven resolves the AAR libraries but puts none on a class path. This unzips each AAR copied to
<target>/aars: its classes.jar (and libs/*.jar) into <target>/classes, its res/ into
<target>/aar-res/<name>. aapt then makes R.java for the app and for every library package with
resources, and the compiled resources (resources.ap_) that Robolectric loads through
com/android/tools/test_config.properties.
Usage: android.py <project dir> <target dir>
"""
import io
import os
import re
import shutil
import subprocess
import sys
import zipfile

FRAMEWORK = '/usr/share/android-framework-res/framework-res.apk'
PACKAGE = 'com.drarivel.pomegranate'


def unzip_jar(data, classes):
    with zipfile.ZipFile(io.BytesIO(data)) as jar:
        for name in jar.namelist():
            if name.endswith('/') or name.startswith('META-INF/'):
                continue
            path = os.path.join(classes, name)
            os.makedirs(os.path.dirname(path), exist_ok=True)
            with open(path, 'wb') as f:
                f.write(jar.read(name))


def main(project, target):
    aars = os.path.join(target, 'aars')
    classes = os.path.join(target, 'classes')
    res_root = os.path.join(target, 'aar-res')
    shutil.rmtree(res_root, ignore_errors=True)
    res_dirs, packages = [], []
    for aar in sorted(os.listdir(aars)) if os.path.isdir(aars) else []:
        if not aar.endswith('.aar'):
            continue
        with zipfile.ZipFile(os.path.join(aars, aar)) as z:
            names = z.namelist()
            for name in names:
                if name == 'classes.jar' or (name.startswith('libs/') and name.endswith('.jar')):
                    unzip_jar(z.read(name), classes)
            res = [n for n in names if n.startswith('res/') and not n.endswith('/')]
            if res:
                out = os.path.join(res_root, aar[:-4])
                for n in res:
                    path = os.path.join(out, n)
                    os.makedirs(os.path.dirname(path), exist_ok=True)
                    with open(path, 'wb') as f:
                        f.write(z.read(n))
                res_dirs.append(os.path.join(out, 'res'))
            if 'R.txt' in names and z.read('R.txt').strip():
                manifest = z.read('AndroidManifest.xml').decode('utf-8')
                packages.append(re.search(r'package="([^"]+)"', manifest).group(1))

    gen = os.path.join(target, 'generated-sources', 'r')
    shutil.rmtree(gen, ignore_errors=True)
    os.makedirs(gen)
    manifest = os.path.join(project, 'src', 'main', 'AndroidManifest.xml')
    apk = os.path.join(target, 'resources.ap_')
    cmd = ['aapt', 'package', '-f', '-m', '--auto-add-overlay',
           '--extra-packages', ':'.join(sorted(set(packages))),
           '-M', manifest, '-S', os.path.join(project, 'src', 'main', 'res')]
    for d in res_dirs:
        cmd += ['-S', d]
    cmd += ['-I', FRAMEWORK, '-J', gen, '-F', apk]
    subprocess.run(cmd, check=True)

    config = os.path.join(classes, 'com', 'android', 'tools')
    os.makedirs(config, exist_ok=True)
    with open(os.path.join(config, 'test_config.properties'), 'w') as f:
        f.write('android_resource_apk=%s\nandroid_merged_manifest=%s\nandroid_custom_package=%s\n'
                % (os.path.abspath(apk), os.path.abspath(manifest), PACKAGE))


if __name__ == '__main__':
    main(sys.argv[1], sys.argv[2])
